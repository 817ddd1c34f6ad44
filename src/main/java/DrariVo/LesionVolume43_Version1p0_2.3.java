package DrariVo;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener {
	
	/**
	 * Every wizard step is a single shared instance created up front. Previous and Next show the
	 * same dialog again, so values already entered stay in place.
	 */
	MyMethods myMethods = new MyMethods();
	CreateProjectDialog1 createProjectDialog1 = new CreateProjectDialog1();
	CreateProjectDialog2 createProjectDialog2 = new CreateProjectDialog2();
	CreateProjectDialog3 createProjectDialog3 = new CreateProjectDialog3();
	/**
	 * The dialog is built with one level, so the level arrays have length 1. readTextFields and
	 * setUpWindow only index up to numberOfBregmaLevels, so a different count needs a new
	 * CreateProjectDialog4.
	 */
	CreateProjectDialog4 createProjectDialog4 = new CreateProjectDialog4(1);
	CreateProjectDialog5 createProjectDialog5 = new CreateProjectDialog5();
	HelpDialog helpDialog = new HelpDialog();
		
		
	/**
	 * <p>
	 * Dialog 3 in the stepwise creation of a project file, 
	 * where the user chooses a conversion image.
	 * </p>
	 * <p>
	 * The image should preferably contain an object of known size, 
	 * in order to convert pixels to mm.
	 * </p>
	 */

	private class CreateProjectDialog3 extends JDialog implements ActionListener {

		/**
		 * Stays null until the chooser is approved. Next is disabled until then, so later steps
		 * never see it unset from this dialog.
		 */
		File conversionFileLocation;
		
		JLabel infoLabel = new JLabel("The conversion image is used to convert pixels to mm.");
		JLabel infoLabel2 = new JLabel("It preferably contains an object of known size.");
		JLabel locationLabel = new JLabel("Selected file:");
		JLabel statusLabel = new JLabel("Status: No file selected");
		
		JButton helpButton;
		JButton conversionButton;
		JButton previousButton;
		JButton nextButton;

		JPanel panel = new JPanel();

		public CreateProjectDialog3() {
			setTitle("Choose conversion image");
			
			int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();

			// Integer percentages of the screen, multiplied before dividing. On a 1920x1080 screen
			// the dialog sits at (192, 108) and is 672x864.
			setLocation(screenWidth * 10/100, screenHeight * 10/100);
			setSize(screenWidth * 35/100, screenHeight * 80/100);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			helpButton = new JButton("Help");
			helpButton.addActionListener(this);

			conversionButton = new JButton("Select Conversion Image");
			conversionButton.addActionListener(this);

			previousButton = new JButton("Previous");
			previousButton.addActionListener(this);

			nextButton = new JButton("Next");
			nextButton.addActionListener(this);
			nextButton.setEnabled(false);
			
			statusLabel.setForeground(Color.red);


			panel.setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.PAGE_START;
			c.insets = new Insets(15, 5, 5, 5);
			// This replaces the width of 2 set above, so the text rows span all three button
			// columns.
			c.gridwidth = 3;
			panel.add(infoLabel, c);
			
			c.insets = new Insets(5, 5, 5, 5);
			c.gridy++;
			panel.add(infoLabel2, c);
			
			c.insets = new Insets(20, 5, 5, 5);
			c.gridy++;
			panel.add(conversionButton, c);

			c.insets = new Insets(5, 5, 5, 5);
			c.gridy++;
			panel.add(locationLabel, c);

			c.insets = new Insets(20, 5, 5, 5);
			c.gridy++;
			panel.add(statusLabel, c);

			c.gridy++;
			c.gridx = 0;
			c.weightx = 0.3333;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.FIRST_LINE_END;
			panel.add(previousButton, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.PAGE_START;
			panel.add(helpButton, c);
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.weighty = 1.0;
			c.gridx = 2;
			c.gridwidth = 1;
			panel.add(nextButton, c);
			

			// The content pane holds only the scroll pane, which lets a tall form scroll instead
			// of being clipped.
			getContentPane().removeAll();
			add(new JScrollPane(panel));
		}

		
		public void actionPerformed(ActionEvent e) {
			
			if (e.getSource() == helpButton) {
				String helpText = myMethods.getHelpTextChoseConversionImage();
				helpDialog.newText(helpText);
			}

			if (e.getSource() == conversionButton) {
				
				
				File file = new File("");
				JFileChooser fc = new JFileChooser(file);
				// Directories can be approved too. Only fileIsValidImage decides whether Next is
				// enabled.
				fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				
				int dialogResult = fc.showOpenDialog(this);
				if (dialogResult == JFileChooser.APPROVE_OPTION) {
					
					conversionFileLocation = fc.getSelectedFile();
					
					// Only the last path component is shown; the full path stays in
					// conversionFileLocation.
					String openLocation = conversionFileLocation.getName();
					locationLabel.setText("Selected file: " + openLocation);
					
					//Just assume it can be open and that it is size OK for now!
					createProjectDialog1.allImagesIsOfSameSize = true;
					
					if (myMethods.fileIsValidImage(conversionFileLocation)) {
						if (createProjectDialog1.allImagesIsOfSameSize) {
							statusLabel.setText("Ok to proceed");
							nextButton.setEnabled(true);
							statusLabel.setForeground(Color.green);
						} else {
							statusLabel.setText("Has to be of same size as section images");
							nextButton.setEnabled(false);
							statusLabel.setForeground(Color.red);
						}
					} else {
						statusLabel.setText("Status: Could not read image format");
						statusLabel.setForeground(Color.red);
						nextButton.setEnabled(false);
					}
				}
			}
				
			if (e.getSource() == previousButton) {
				// Hide this dialog before showing the other one. Both are application modal, and
				// the previous one would otherwise stay on screen behind it.
				setVisible(false);
				createProjectDialog2.setVisible(true);
			}

			if (e.getSource() == nextButton) {
				setVisible(false);
				createProjectDialog4.setVisible(true);
			}
		}
	}
	
	
	/**
	 * The Dialog where the bregma levels are set.
	 * The levels are initially numbered 0, 1, 2, ...
	 */
	private class CreateProjectDialog4 extends JDialog implements ActionListener {
		
		String result;
		double[] levels;
		double firstLevel = 0;
		double distance = 1;
		
		JLabel firstInfo = new JLabel("Use this for equally spaced sections:");
		JLabel info = new JLabel("Otherwise enter levels manually here:");
		JLabel firstLevelLabel = new JLabel("First bregma level:");
		JTextField firstLevelTextField = new JTextField("0", 5);
		JLabel firstLevelResultLabel = new JLabel("0");
		JLabel distanceLabel = new JLabel("Distance between sections:");
		JTextField distanceTextField = new JTextField("1", 5);
		JLabel distanceResultLabel = new JLabel("0");
		JButton calculateButton;
		
		JButton helpButton;
		JButton previousButton;
		JButton nextButton;
				
		int numberOfBregmaLevels;
		JLabel[] bregmaLevelLabel;
		JTextField[] bregmaLevelTextFields;
		JLabel[] bregmaLevelResultLabel;
		
		JLabel statusLabel = new JLabel("Ok to proceed");
		JPanel panel = new JPanel();
		
		boolean allOK = true;
		
		public CreateProjectDialog4(int initNumberOfBregmaLevels) {
			
			setTitle("Enter bregma levels");
			
			int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();

			setLocation(screenWidth * 10/100, screenHeight * 10/100);
			setSize(screenWidth * 35/100, screenHeight * 80/100);
	
			this.numberOfBregmaLevels = initNumberOfBregmaLevels;
			levels = new double[numberOfBregmaLevels];
			
			bregmaLevelLabel = new JLabel[numberOfBregmaLevels];
			bregmaLevelTextFields = new JTextField[numberOfBregmaLevels];
			bregmaLevelResultLabel = new JLabel[numberOfBregmaLevels];
			
			statusLabel.setForeground(Color.green);
			
			KeyListener keyListener = new KeyListener() {
			
				public void keyPressed(KeyEvent keyEvent) {
					printIt("Pressed", keyEvent);
				}
	
				public void keyReleased(KeyEvent keyEvent) {
					printIt("Released", keyEvent);
					
					// Validation runs on release because by then the field's text already includes
					// the keystroke. This refers to the outer field rather than this dialog; it is
					// only reached after construction has finished.
					createProjectDialog4.readTextFields();
				}
	
				public void keyTyped(KeyEvent keyEvent) {
					printIt("Typed", keyEvent);
				}
	
				private void printIt(String title, KeyEvent keyEvent) {
				}
			};
			
			firstLevelTextField.addKeyListener(keyListener);
			distanceTextField.addKeyListener(keyListener);
			
			for ( int i = 0 ; i < numberOfBregmaLevels ; i++ ) {
				bregmaLevelLabel[i] = new JLabel("Bregma level " + (i+1) + ":");
				// The defaults 0, 1, 2, ... are strictly increasing, so a fresh dialog already
				// passes validation.
				bregmaLevelTextFields[i] = new JTextField("" + i, 5);
				
				bregmaLevelTextFields[i].addKeyListener(keyListener);
				
				bregmaLevelResultLabel[i] = new JLabel("" +  i);
			}
			
			setUpWindow();
			
		}

		/**
		 * Rebuilds the whole panel. The buttons are created again each time, and the status is
		 * refreshed at the end.
		 */
		public void setUpWindow() {
						
			getContentPane().removeAll();
			panel.removeAll();
			add(new JScrollPane(panel));
			
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			
			calculateButton = new JButton("Calculate levels");
			calculateButton.addActionListener(this);
			
			helpButton = new JButton("Help");
			helpButton.addActionListener(this);
			
			previousButton = new JButton("Previous");
			previousButton.addActionListener(this);
			
			nextButton = new JButton("Next");
			nextButton.addActionListener(this);


			panel.setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.gridwidth = 1;
			c.insets = new Insets(30, 5, 20, 5);
			c.anchor = GridBagConstraints.PAGE_START;
			panel.add(firstInfo, c);
			
			
			c.gridwidth = 1; c.insets = new Insets(5, 5, 5, 5);
			c.gridx = 0; c.gridy = 1;
			c.anchor = GridBagConstraints.FIRST_LINE_END;
			panel.add(firstLevelLabel, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.PAGE_START;
			panel.add(firstLevelTextField, c);
			c.gridx = 2;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			panel.add(firstLevelResultLabel, c);
			
			c.insets = new Insets(5, 5, 5, 5);
			c.gridx = 0; c.gridy = 2;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.FIRST_LINE_END;
			panel.add(distanceLabel, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.PAGE_START;
			panel.add(distanceTextField, c);
			c.gridx = 2;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			panel.add(distanceResultLabel, c);
			
			c.anchor = GridBagConstraints.PAGE_START;
			
			c.gridx = 1; c.gridy = 3;
			c.gridwidth = 1;
			panel.add(calculateButton, c);

			
			c.gridx = 1; c.gridy = 4; c.gridwidth = 1;
			c.insets = new Insets(30, 5, 5, 5);
			panel.add(info, c);
			
			
			c.gridwidth = 1; c.insets = new Insets(5, 5, 5, 5);
			for ( int i = 0 ; i < numberOfBregmaLevels ; i++ ) {
				c.gridy = i+5;
				c.anchor = GridBagConstraints.FIRST_LINE_END;
				c.gridx = 0;
				panel.add(bregmaLevelLabel[i], c);
				c.anchor = GridBagConstraints.PAGE_START;
				c.gridx = 1;
				panel.add(bregmaLevelTextFields[i], c);
				c.anchor = GridBagConstraints.FIRST_LINE_START;
				c.gridx = 2;
				panel.add(bregmaLevelResultLabel[i], c);
			}
			
			c.gridwidth = 1;
			// Level rows occupy gridy 5 to n+4. For n = 3 these are rows 5 to 7, the status goes
			// in row 9 and the buttons in row 10. GridBagLayout collapses the empty row between
			// them.
			c.gridy = numberOfBregmaLevels + 6; 
			c.gridx = 1;
			c.anchor = GridBagConstraints.PAGE_START;
			c.insets = new Insets(30, 5, 5, 5);
			panel.add(statusLabel, c);

			// The last row takes all spare vertical space, which keeps the form at the top of the
			// scroll pane.
			c.weighty = 1.0;
			c.anchor = GridBagConstraints.FIRST_LINE_END;
			c.gridx = 0; c.weightx = 0.3333; c.gridy = numberOfBregmaLevels + 7; c.gridwidth = 1;
			c.insets = new Insets(30, 5, 5, 5);
			panel.add(previousButton, c);
			c.anchor = GridBagConstraints.PAGE_START;
			c.gridx = 1;
			panel.add(helpButton, c);
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.gridx = 2;
			panel.add(nextButton, c);
			

			readTextFields();
			
			this.repaint();
		}
		
		/**
		 * First level and distance only control the Calculate button. Only the per-level fields
		 * set allOK and the Next button.
		 */
		public void readTextFields() {
			
			calculateButton.setEnabled(true);
			
			result = firstLevelTextField.getText();
			try {
				this.firstLevel = Double.parseDouble(result);
				firstLevelResultLabel.setForeground(Color.green);
				firstLevelResultLabel.setText(result);
			} catch (NumberFormatException error) {
				firstLevelResultLabel.setForeground(Color.red);
				firstLevelResultLabel.setText("Not a number");
				calculateButton.setEnabled(false);
			}
			
			result = distanceTextField.getText();
			try {
				this.distance = Double.parseDouble(result);
				distanceResultLabel.setForeground(Color.green);
				distanceResultLabel.setText(result);
				
				// A distance of 0 would make every calculated level equal, and equal neighbours
				// fail the monotonic check below.
				if (distance == 0) {
					distanceResultLabel.setForeground(Color.red);
					distanceResultLabel.setText("Can't be 0");
					calculateButton.setEnabled(false);
				}
				
			} catch (NumberFormatException error) {
				distanceResultLabel.setForeground(Color.red);
				distanceResultLabel.setText("Not a number");
				calculateButton.setEnabled(false);
			}
					
			// Reset on every call so that a previously bad field does not keep Next disabled.
			allOK = true;
			
			for ( int i = 0 ; i < numberOfBregmaLevels ; i++ ) {		
				
				result = bregmaLevelTextFields[i].getText();
				try {
					levels[i] = Double.parseDouble(result);
					bregmaLevelResultLabel[i].setForeground(Color.green);
					bregmaLevelResultLabel[i].setText(result);
				} catch (NumberFormatException error) {
					bregmaLevelResultLabel[i].setForeground(Color.red);
					bregmaLevelResultLabel[i].setText("Not a number");
					allOK = false;
				}
			}
			
			//Check that the numbering is correct, either continously increasing or decreasing
			boolean allIncreasing = true;
			boolean allDecreasing = true;
			
			// Comparisons are strict, so two equal neighbours clear both flags. With zero or one
			// level the loop never runs and the values count as valid.
			if ( allOK ) {
				for  ( int i = 0 ; i < numberOfBregmaLevels - 1 ; i++ ) {
					if (levels[i] >= levels[i+1]) {
						allIncreasing = false;
					}
					
					if (levels[i] <= levels[i+1]) {
						allDecreasing = false;
					}
				}
			}
			
			//Set status report and make next button (in)active
			
			if (!allOK) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText("A non-number entered");
				nextButton.setEnabled(false);
			} else if (!allIncreasing && !allDecreasing) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText("Values must continously increase or decrease");
				nextButton.setEnabled(false);
			} else {
				statusLabel.setForeground(Color.green);
				statusLabel.setText("Ok to proceed");
				nextButton.setEnabled(true);
			}
			
		}

		public void actionPerformed(ActionEvent e) {
			
			if (e.getSource() == calculateButton) {
				
				// Defaults are restored before parsing. If the first level fails to parse, the
				// distance is not read and stays 1.
				firstLevel = 0;
				distance = 1;
				double newLevel = 0;
				double multiplier = 1;
				
				try {
					
					result = firstLevelTextField.getText();
					firstLevel = Double.parseDouble(result);
					
					result = distanceTextField.getText();
					distance = Double.parseDouble(result);
				
				} catch (NumberFormatException error) { }
					
				
				// Level i = first + i * distance. For example, first 2.5 and distance -0.25 with 4
				// levels give 2.5, 2.25, 2.0, 1.75.
				for ( int i = 0 ; i < numberOfBregmaLevels ; i++ ) {
					multiplier = i;
			     	newLevel = firstLevel + multiplier*distance;
			     	
			     	// Round to three decimals
			     	double tempDouble = Math.round(newLevel * 1000) / 1000.0;
			     			     			     	
			     	// For example, first 0, distance 0.1 and i = 3 give 0.30000000000000004 before
			     	// rounding, which is written as 0.3.
			     	bregmaLevelTextFields[i].setText("" + tempDouble);
				}
				
				// setText fires no key events, so the new values must be validated explicitly.
				readTextFields();
			}
			
			if (e.getSource() == helpButton) {
				String helpText = myMethods.getHelpTextBregmaLevels();
				helpDialog.newText(helpText);
			}

			if (e.getSource() == previousButton) {
				setVisible(false);
				createProjectDialog3.setVisible(true);
			}

			if (e.getSource() == nextButton) {
				// Validate again so that Next never proceeds on text that changed without a key
				// release.
				readTextFields();
				if (allOK) {
					setVisible(false);
				    createProjectDialog5.setVisible(true);
				}
			}
		}
	}
	}
