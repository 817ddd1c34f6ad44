package DrariVo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener {

// data

	static JScrollPane upperScrollPane = new JScrollPane();
	

// ProjectData

	ProjectData myProjectData = new ProjectData(1,1,1,1);



// SectionData

	SectionData currentSectionData = new SectionData(1,1);



// AdjustImage Middle panel

	AdjustImage_MiddlePanel adjustImage_middlePanel = new AdjustImage_MiddlePanel();

// MyMethods

	MyMethods myMethods = new MyMethods();

// HelpDialog

	HelpDialog helpDialog = new HelpDialog();

	/**
	 * Shows the original, the marked image and the detected tissue pixels one above another, plus
	 * the pen circle.
	 */
	private class AdjustImage_MiddlePanel extends JPanel implements MouseListener, MouseMotionListener {

		int subject = 0;
		int section = 0;
		int[] drawColor = new int [] {255,255,255};
		Cursor transparentCursor = new Cursor(Cursor.HAND_CURSOR);
		boolean cursorOverPanel = false;
		int circlePosX = 100;
		int circlePosY = 100;
		int circleSize = 20;
		/**
		 * Blank 2000 × 2000 images are painted until a file has been read.
		 */
		BufferedImage originalImage = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);
		BufferedImage imageToAdjust = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);
		BufferedImage modifiedImage = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);

		public void generateOriginalImage() {
			// read original image file
			try {
				File originalImageFile = new File(myMethods.getOriginalImageFileName(subject,section));
				originalImage = ImageIO.read(originalImageFile);
			} catch (IOException event) { }
		}
		/**
		 * Each call rereads the file, so marks from earlier calls never pile up on this image.
		 */
		public void generateAdjustedImage() {
			// read original image file
			try {
				File adjustedImageFile = new File(myMethods.getOriginalImageFileName(subject,section));
				imageToAdjust = ImageIO.read(adjustedImageFile);
			} catch (IOException event) { }
			// mark background pixels
			myMethods.changePixelsInImage(imageToAdjust,currentSectionData.markedAsBackground,myProjectData.addBackgroundColor);
			// mark tissue pixels
			myMethods.changePixelsInImage(imageToAdjust,currentSectionData.markedAsTissue,myProjectData.addTissueColor);
		}
		public void generateResultImage() {
			// read original image file
			try {
				File adjustedImageFile = new File(myMethods.getOriginalImageFileName(subject,section));
				modifiedImage = ImageIO.read(adjustedImageFile);
			} catch (IOException event) { }
			// mark tissue pixels
			boolean[][] tissuePixels = myMethods.getTissuePixels(modifiedImage);
			WritableRaster destinationRaster = modifiedImage.getRaster();
			int[] red = {255,0,0};
			for (int i = 0; i < modifiedImage.getWidth(); i++) {
				for (int j = 0; j < modifiedImage.getHeight(); j++) {
					// The tissue array is indexed [x][y], so it must be at least as wide and high
					// as the image.
					if (tissuePixels[i][j]==true) {
						destinationRaster.setPixel(i,j,red);
					}
				}
			}
		}

		@Override
		public void paint(Graphics g) {

			super.paint(g);
			int imageWidth = originalImage.getWidth();
			int imageHeight = originalImage.getHeight();
			// The zoom factor is a percent, multiplied before dividing so the integer result keeps
			// precision; an 800 px wide image at zoom 50 is drawn 400 px wide.
			int drawWidth = imageWidth*myProjectData.zoomFactor/100;  // scaling
			int drawHeight = imageHeight*myProjectData.zoomFactor/100;
			// The three views are stacked, so the height is three image heights, and 300 px is
			// kept to the right for the captions.
			adjustImage_middlePanel.setPreferredSize(new Dimension(drawWidth+300,3*drawHeight));

			// draw image 1
			g.drawString("Original image",drawWidth+10,15);
			g.drawImage(originalImage,0,0,drawWidth,drawHeight,this);
			// draw image 2
			g.drawString("Adjust this image",drawWidth+10,15+drawHeight);
			// Each view and its caption are shifted down by one scaled image height.
			g.drawImage(imageToAdjust,0,1*drawHeight,drawWidth,drawHeight,this);
			// draw image 3
			g.drawString("Detected tissue pixels",drawWidth+10,15+2*drawHeight);
			g.drawImage(modifiedImage,0,2*drawHeight,drawWidth,drawHeight,this);

			// give cursor an outline
			if (cursorOverPanel==true) {
				Graphics2D g2 = (Graphics2D) g;
				Color tempDrawColor = new Color(drawColor[0],drawColor[1],drawColor[2]);
				g2.setColor(tempDrawColor);
				// The circle's position is the top-left corner of its bounding box, not its
				// center.
				g2.draw(new Ellipse2D.Double(circlePosX,circlePosY,circleSize,circleSize));
				g2.setColor(Color.BLACK);
				// A black ring one pixel larger on each side keeps the pen circle visible on light
				// and dark pixels.
				g2.draw(new Ellipse2D.Double(circlePosX-1,circlePosY-1,circleSize+2,circleSize+2));
			}

			// update the panel
			repaint();
			revalidate();

		}

		// set the cursor
		public void setTransparentCursor() {
			// get the toolkit
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			// calculate transparent cursor image, size 32x32
			BufferedImage bufferedImage = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
			// Every pixel gets alpha 0, so the cursor is invisible and only the circle painted in
			// paint shows where the pen is.
			WritableRaster raster = bufferedImage.getRaster();
			int[] transparent = {0,0,0,0};
			for (int i = 0; i < 32; i++) {
				for (int j = 0; j < 32; j++) {
					raster.setPixel(i,j,transparent);
				}
			}
			// set the cursor image
			Image tempImage = (Image) bufferedImage;
			// set cursor hot spot; upper left corner is line 0, column 0
			Point hotSpot = new Point();
			// The hot spot is the cursor image's top-left pixel.
			hotSpot.x = 0;
			hotSpot.y = 0;
			// create the transparent cursor
			transparentCursor = toolkit.createCustomCursor(tempImage,hotSpot,"Circel");
		}
	}

	// AdjustImage Right Label Panel

	public class AdjustImage_RightSidePanel extends JPanel implements ActionListener {

		JButton helpButton;
		JButton revertToOriginalButton;
		JButton updateImageButton;
		JButton increaseButton;  // increase drawing pen size
		JButton decreaseButton;  // decrease drawing pen size
		JButton addTissueButton;  // add tissue pixels
		JButton removeTissueButton;  // remove tissue pixels

		JLabel colorTresholdLabel = new JLabel("Color treshold");
		/**
		 * Starts with the project-wide values until a section's values replace them.
		 */
		JTextField colorTresholdTextField = new JTextField(""+myProjectData.colorTresholdGeneral,8);
		JLabel colorWarningLabel = new JLabel("");
		JLabel intensityTresholdLabel = new JLabel("Intensity treshold");
		JTextField intensityTresholdTextField = new JTextField(""+myProjectData.intensityTresholdGeneral,8);
		JLabel intensityWarningLabel = new JLabel("");

		// draw pen colors
		int size = 10;
		int[] white = {255,255,255};
		int[] tissueColor = {255,0,255};

		// use these to indicate colors
		JLabel redValue = new JLabel("Red: ---");
		JLabel greenValue = new JLabel("Green: ---");
		JLabel blueValue = new JLabel("Blue: ---");
		JLabel colorValueLabel = new JLabel("Color: ");
		JLabel intensityValueLabel = new JLabel("Intensity: ");
		JLabel resultLabel = new JLabel("Pixel is: ");
		JLabel testLabel = new JLabel("");

		// Constructor for the right panel
		public AdjustImage_RightSidePanel() {

			// create buttons
			helpButton = new JButton("Help");
			helpButton.addActionListener(this);
			revertToOriginalButton = new JButton("Revert To Original");
			revertToOriginalButton.addActionListener(this);
			updateImageButton = new JButton("Update Image");
			updateImageButton.addActionListener(this);
			decreaseButton = new JButton("- Draw Size");
			decreaseButton.addActionListener(this);
			increaseButton = new JButton("+ Draw Size");
			increaseButton.addActionListener(this);
			addTissueButton = new JButton("Add tissue");
			addTissueButton.addActionListener(this);
			removeTissueButton = new JButton("Remove tissue");
			removeTissueButton.addActionListener(this);
			colorTresholdTextField.addActionListener(this);
			intensityTresholdTextField.addActionListener(this);

			// add buttons etc. to the panel
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			// insets:  top,left,bottom,right
			c.insets = new Insets(10, 5, 20, 5);
			// Rows are pinned to the top of their cells.
			c.anchor = GridBagConstraints.PAGE_START;
			add(helpButton, c);

			c.insets = new Insets(5, 5, 5, 5);
			c.gridy++;
			add(revertToOriginalButton,c);
			c.gridy++;
			add(updateImageButton,c);
			// spacing
			c.insets = new Insets(20, 5, 5, 5);
			c.gridy++;
			add(decreaseButton,c);
			c.insets = new Insets(5, 5, 5, 5);
			c.gridy++;
			add(increaseButton,c);
			c.gridy++;
			add(addTissueButton,c);
			c.gridy++;
			add(removeTissueButton,c);
			c.gridy++;
			c.insets = new Insets(25, 5, 5, 5);
			add(colorTresholdLabel,c);
			c.gridy++;
			c.insets = new Insets(5, 5, 5, 5);   // gap around text field
			add(colorTresholdTextField,c);
			c.gridy++;
			add(colorWarningLabel,c);
			c.gridy++;
			add(intensityTresholdLabel,c);
			c.insets = new Insets(5, 5, 25, 5);   // gap around text field
			c.gridy++;
			add(intensityTresholdTextField,c);
			c.gridy++;
			c.insets = new Insets(5, 5, 5, 5);
			add(intensityWarningLabel,c);
			c.gridy++;
			// top, left, bottom, right
			c.insets = new Insets(0, 5, 15, 5);
			add(redValue,c);
			c.gridy++;
			add(greenValue,c);
			c.gridy++;
			add(blueValue,c);
			c.gridy++;
			c.insets = new Insets(25, 5, 5, 5);
			add(colorValueLabel,c);
			c.gridy++;
			c.insets = new Insets(5, 5, 5, 5);
			add(intensityValueLabel,c);
			c.gridy++;
			// The last row takes all spare height, so the rows above stay packed at the top.
			c.weighty=1;
			add(resultLabel,c);

		}

		public void actionPerformed(ActionEvent e) {

			if (e.getSource()==helpButton) {
				String helpText = myMethods.getHelpTextAdjustImage();
				helpDialog.newText(helpText);
			}

			if (e.getSource()==revertToOriginalButton) {
				// Clears the marks over the project image size, so both mark arrays must be at
				// least that large.
				for (int i=0; i<myProjectData.imageWidth; i++) {
					for (int j=0; j<myProjectData.imageHeight; j++) {
						currentSectionData.markedAsBackground[i][j] = false;
						currentSectionData.markedAsTissue[i][j] = false;
					}
				}
				// Revert rebuilds all three views; update skips the original view because marks
				// never change it.
				adjustImage_middlePanel.generateOriginalImage();
				adjustImage_middlePanel.generateAdjustedImage();
				adjustImage_middlePanel.generateResultImage();
				adjustImage_middlePanel.repaint();
			}

			if (e.getSource()==updateImageButton) {
				adjustImage_middlePanel.generateAdjustedImage();
				adjustImage_middlePanel.generateResultImage();
				adjustImage_middlePanel.repaint();
			}

			// Draw size steps by 1 below 5, by 3 from 5 to 11 and by 6 from 12 up, then is held at
			// 1 or more; for example 12 becomes 6, 6 becomes 3 and 1 stays 1.
			if (e.getSource()==decreaseButton) {
				size = adjustImage_middlePanel.size;
				if (size < 5) {
					size--;
				} else if (size < 12) {
					size = size - 3;
				} else {
					size = size - 6;
				}
				if (size < 1) {size = 1;}
				adjustImage_middlePanel.size = size;
			}

			// Uses the same steps as decrease, with no upper bound; for example 4 becomes 5, 5
			// becomes 8 and 12 becomes 18.
			if (e.getSource()==increaseButton) {
				size = adjustImage_middlePanel.size;
				if (size < 5) {
					size++;
				} else if (size < 12) {
					size = size + 3;
				} else {
					size = size + 6;
				}
				adjustImage_middlePanel.size = size;
			}

			if (e.getSource()==addTissueButton) {
				// The color array is passed by reference, not copied.
				adjustImage_middlePanel.drawColor = tissueColor;
				adjustImage_middlePanel.addBackground = false;
			}

			if (e.getSource()==removeTissueButton) {
				adjustImage_middlePanel.drawColor = white;
				adjustImage_middlePanel.addBackground = true;
			}

			if (e.getSource()==colorTresholdTextField) {
				// Moves focus off the text field once Enter is pressed.
				upperScrollPane.requestFocus();
				double tempDouble = 0;
				try {
					tempDouble = Double.parseDouble(colorTresholdTextField.getText());
					// An out-of-range value or non-number keeps the previous threshold and only
					// shows a warning, yet the result view is still rebuilt.
					if (tempDouble>=0 && tempDouble<=100) {
						currentSectionData.colorTreshold = tempDouble;
						colorWarningLabel.setText("");
					} else {
						colorWarningLabel.setForeground(Color.red);
						colorWarningLabel.setText("Use range 0-100");
					}
				} catch (Exception error) {
					colorWarningLabel.setForeground(Color.red);
					colorWarningLabel.setText("Not a number");
				}
				adjustImage_middlePanel.generateResultImage();
				adjustImage_middlePanel.repaint();
			}

			if (e.getSource()==intensityTresholdTextField) {
				upperScrollPane.requestFocus();
				double tempDouble = 0;
				try {
					tempDouble = Double.parseDouble(intensityTresholdTextField.getText());
					// The upper bound 765 equals 3 × 255.
					if (tempDouble>=0 && tempDouble<=765) {
						currentSectionData.intensityTreshold = tempDouble;
						intensityWarningLabel.setText("");
					} else {
						intensityWarningLabel.setForeground(Color.red);
						intensityWarningLabel.setText("Use range 0-765");
					}
				} catch (Exception error) {
					intensityWarningLabel.setForeground(Color.red);
					intensityWarningLabel.setText("Not a number");
				}
				adjustImage_middlePanel.generateResultImage();
				adjustImage_middlePanel.repaint();
			}

		}

		// updates the text fields when a new section is loaded
		public void updateTextFields() {
			// Shows the section's own thresholds, formatted from double, so 50 appears as "50.0".
			colorTresholdTextField.setText(""+currentSectionData.colorTreshold);
			intensityTresholdTextField.setText(""+currentSectionData.intensityTreshold);
		}

		// END class AdjustImage_RightSidePanel
	}

}
