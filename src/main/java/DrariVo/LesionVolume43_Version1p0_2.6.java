package DrariVo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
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
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Main frame. The middle and right panels swap into the shared static scroll panes, depending on
 * the tree node selected.
 */
public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener {
	
	static JScrollPane middleScrollPane = new JScrollPane();
	static JScrollPane rightScrollPane = new JScrollPane();
	static JSplitPane firstSplitPane;
	
	ProjectData myProjectData = new ProjectData(1, 1, 1, 1);
	SectionData currentSectionData = new SectionData(1, 1);
	
	SubjectResults_MiddlePanel subjectResults_middlePanel = new SubjectResults_MiddlePanel();
	SubjectResults_RightSidePanel subjectResults_rightSidePanel = new SubjectResults_RightSidePanel();
	
	TissueDetection_MiddlePanel tissueDetection_middlePanel = new TissueDetection_MiddlePanel();
	TissueDetection_RightSidePanel tissueDetection_rightSidePanel = new TissueDetection_RightSidePanel();
	
	MyMethods myMethods = new MyMethods();
	
	
	private class SubjectResults_MiddlePanel extends JPanel {
		JTable table = new JTable();
		Object [][] data;
		Object [][] tableData;
		String[] columnNames;
		
		public SubjectResults_MiddlePanel() {
			table = new JTable();
		}
		
		
		public void updateTable() {
			subjectResults_middlePanel.remove(table);
			
			data = new Object 
				[myProjectData.numberOfSubjects] 
				[7 + myProjectData.numberOfUDA];
			tableData = new Object 
				[myProjectData.numberOfSubjects]
				[7 + myProjectData.numberOfUDA];
			columnNames = new String 
				[7 + myProjectData.numberOfUDA];
			// The first seven columns are fixed. User-defined area columns follow in UDAnames
			// order, matching udaVolume's second index.
			columnNames[0] = "Subject";
			columnNames[1] = "Tissue Volume";
			columnNames[2] = "Tissue Volume Left";
			columnNames[3] = "Tissue Volume Right";
			columnNames[4] = "Ventricle Volume";
			columnNames[5] = "Ventricle Volume Left";
			columnNames[6] = "Ventricle Volume Right";
			for (int udaCounter = 0; udaCounter < myProjectData.numberOfUDA; udaCounter++) {
				columnNames[7 + udaCounter] = myProjectData.UDAnames[udaCounter];
			}
			
			
			
			// Only subjects whose first section exists get a row, packed from the top by counter.
			// Rows past counter stay null: they show blank in the table and throw on toString
			// while copying.
			int counter = 0;
			for (int i = 0; i < myProjectData.numberOfSubjects; i++) {
				if (myProjectData.sectionExists[i][0] == true) {
					data[counter][0] = myProjectData.subjectNameList[i];
					tableData[counter][0] = myProjectData.subjectNameList[i];
					
					double tempDouble = myProjectData.tissueVolume[i];
					data[counter][1] = tempDouble;
					// data keeps full precision for copying, while tableData holds the value
					// rounded to two decimals for display. For example, 12.3456 becomes 1234.56,
					// then 1235, then 12.35.
					tempDouble = Math.round(tempDouble * 100.0);
					tempDouble = tempDouble / 100.0;
					tableData[counter][1] = tempDouble;
					
					tempDouble = myProjectData.tissueVolumeLeft[i];
					data[counter][2] = tempDouble;
					tempDouble = Math.round(tempDouble * 100.0);
					tempDouble = tempDouble / 100.0;
					tableData[counter][2] = tempDouble;
					
					tempDouble = myProjectData.tissueVolumeRight[i];
					data[counter][3] = tempDouble;
					tempDouble = Math.round(tempDouble * 100.0);
					tempDouble = tempDouble / 100.0;
					tableData[counter][3] = tempDouble;
					
					tempDouble = myProjectData.ventricleVolume[i];
					data[counter][4] = tempDouble;
					tempDouble = Math.round(tempDouble * 100.0);
					tempDouble = tempDouble / 100.0;
					tableData[counter][4] = tempDouble;
					
					tempDouble = myProjectData.ventricleVolumeLeft[i];
					data[counter][5] = tempDouble;
					tempDouble = Math.round(tempDouble * 100.0);
					tempDouble = tempDouble / 100.0;
					tableData[counter][5] = tempDouble;
					
					tempDouble = myProjectData.ventricleVolumeRight[i];
					data[counter][6] = tempDouble;
					tempDouble = Math.round(tempDouble * 100.0);
					tempDouble = tempDouble / 100.0;
					tableData[counter][6] = tempDouble;
					
					for (int udaCounter = 0; udaCounter < myProjectData.numberOfUDA; udaCounter++) {
						tempDouble = myProjectData.udaVolume[i][udaCounter];
						data[counter][7 + udaCounter] = tempDouble;
						tempDouble = Math.round(tempDouble * 100.0);
						tempDouble = tempDouble / 100.0;
						tableData[counter][7 + udaCounter] = tempDouble;
					}
					
					
					
					counter++;
				}
			}
			
			
			
			removeAll();
			
			
			
			table = new JTable(tableData, columnNames);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			TableColumn column = null;
			// Auto resize is off, so each of the 7 fixed and numberOfUDA columns keeps 150 pixels
			// and the scroll pane scrolls sideways.
			for (int i = 0; i < 7 + myProjectData.numberOfUDA; i++) {
				column = table.getColumnModel().getColumn(i);
				column.setPreferredWidth(150);
			}
			
			
			JScrollPane scrollPane = new JScrollPane( table );
			// The table's scroll pane replaces middleScrollPane in the split pane, and
			// whenLeftInTree puts middleScrollPane back. The divider goes to 70 percent of the
			// screen width, e.g. 1344 on a 1920 pixel screen.
			firstSplitPane.setLeftComponent(scrollPane);
			int screenWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			firstSplitPane.setDividerLocation(screenWidth * 14 / 20);
			
			
			middleScrollPane.repaint();
		}
		
		
		/**
		 * Rebuilds the table and shows the results panels. The warning labels reflect
		 * conversionIsUpdated and allLevelsContinous.
		 */
		public void whenClickedInTree () {
			myMethods.setWaitCursor();
			
			updateTable();
			
			
			middleScrollPane.getViewport().add(this);
			rightScrollPane.getViewport().add(subjectResults_rightSidePanel);
			
			if (myProjectData.conversionIsUpdated == true) {
				subjectResults_rightSidePanel.conversionWarning.setForeground(Color.green);
				subjectResults_rightSidePanel.conversionWarning.setText("Conversion updated");
			}
			else {
				subjectResults_rightSidePanel.conversionWarning.setForeground(Color.red);
				subjectResults_rightSidePanel.conversionWarning.setText("Conversion not updated");
			}
			if (myProjectData.allLevelsContinous == true) {
				subjectResults_rightSidePanel.continousLevelsWarning.setForeground(Color.green);
				subjectResults_rightSidePanel.continousLevelsWarning.setText("All levels continous");
			}
			else {
				subjectResults_rightSidePanel.continousLevelsWarning.setForeground(Color.red);
				subjectResults_rightSidePanel.continousLevelsWarning.setText("Levels have to be continous");
			}
			
			
			myMethods.setCustomCursor();
		}
		
		public void whenLeftInTree () {
			firstSplitPane.setLeftComponent(middleScrollPane);
			int screenWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			firstSplitPane.setDividerLocation(screenWidth * 14 / 20);
		}
		
		public void copyToClipboard() {
			String string = new String("");
			String temp = new String("");
			for (int i = 0; i < 7 + myProjectData.numberOfUDA; i++) {
				try {
					temp = columnNames[i];
					string = string + temp;
					if (i!= 7 + myProjectData.numberOfUDA - 1 ) {
						string = string + '\t';
					}
				} 
				catch (Exception e) {
				}
				
			}
			for (int i = 0; i < myProjectData.numberOfSubjects; i++) {
				// Each row is preceded by a newline and cells are tab separated without a trailing
				// tab. This gives tab-separated text with the header as the first line and no
				// final newline.
				string = string + '\n';
				for (int j = 0; j < 7 + myProjectData.numberOfUDA; j++) {
					try {
						// Null cells throw on toString and the empty catch skips them. Rows of
						// subjects without a first section therefore copy as empty lines.
						temp = (data [i][j]).toString();
						string = string + temp;
						if (j!= 7 + myProjectData.numberOfUDA - 1 ) {
							string = string + '\t';
						}
					} 
					catch (Exception e) {
					}
					
				}
			}
				
			StringSelection stringToClipboard = new StringSelection(string);
			Toolkit toolkit = Toolkit.getDefaultToolkit () ;
			Clipboard cp        = toolkit.getSystemClipboard () ;
			cp.setContents ( stringToClipboard , null ) ;
		}
		
		public String toString(){
			return (new String("Subject Results"));
		}
		
	}
	
	
	public class SubjectResults_RightSidePanel extends JPanel implements ActionListener {
		JButton copyToClipboardButton;
		
		JLabel conversionWarning = new JLabel("Conversion not updated");
		JLabel continousLevelsWarning = new JLabel("All levels continous");
		
		public SubjectResults_RightSidePanel() {
			copyToClipboardButton = new JButton("Copy to clipboard");
			copyToClipboardButton.addActionListener(this);
			
			conversionWarning.setForeground(Color.red);
			
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.insets = new Insets(10, 5, 5, 5);
			c.anchor = GridBagConstraints.PAGE_START;
			add(copyToClipboardButton, c);
			
			c.insets = new Insets(30, 5, 5, 5);
			c.gridy ++;
			add(conversionWarning, c);
			
			c.insets = new Insets(30, 5, 5, 5);
			c.gridy ++;
			// weighty 1 on the last row takes up the spare height, keeping all three components at
			// the top of the panel.
			c.weighty = 1;
			add(continousLevelsWarning, c);
		}
		
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == copyToClipboardButton) {
				subjectResults_middlePanel.copyToClipboard();
			}
		}
		
		
	}
	
	
	public class TissueDetection_MiddlePanel extends JPanel implements MouseMotionListener, MouseListener {
		BufferedImage originalImage;
		BufferedImage displayImage;
		int displaySubject = 0;
		int displaySection = 0;
		
		public TissueDetection_MiddlePanel() {
			originalImage = new BufferedImage( 2000, 2000, BufferedImage.TYPE_INT_RGB );
			displayImage = new BufferedImage( 2000, 2000, BufferedImage.TYPE_INT_RGB );
			
			addMouseMotionListener(this);
			addMouseListener(this);
		}
		
		public void whenClickedInTree () {
			myMethods.setWaitCursor();
			
			// Each visit starts a fresh SectionData with the project-wide thresholds. The right
			// panel's fields and labels are reset to those values and marked valid, so
			// applyToAllButton can be enabled.
			currentSectionData = new SectionData(myProjectData.imageWidth, myProjectData.imageHeight);
			currentSectionData.colorTreshold = myProjectData.colorTresholdGeneral;
			currentSectionData.intensityTreshold = myProjectData.intensityTresholdGeneral;
			
			tissueDetection_rightSidePanel.colorTresholdTextField.setText(myProjectData.colorTresholdGeneral + "");
			tissueDetection_rightSidePanel.intensityTresholdTextField.setText(myProjectData.intensityTresholdGeneral + "");
			tissueDetection_rightSidePanel.colorWarningLabel.setText(myProjectData.colorTresholdGeneral + "");
			tissueDetection_rightSidePanel.colorWarningLabel.setForeground(Color.green);
			tissueDetection_rightSidePanel.intensityWarningLabel.setText(myProjectData.intensityTresholdGeneral + "");
			tissueDetection_rightSidePanel.intensityWarningLabel.setForeground(Color.green);
			
			tissueDetection_rightSidePanel.colorTresholdOk = true;
			tissueDetection_rightSidePanel.intensityTresholdOk = true;
			tissueDetection_rightSidePanel.applyToAllButton.setEnabled(true);
			
			
			// The image must be loaded before its width and height are used for the preferred
			// size.
			tissueDetection_middlePanel.updateDisplayImage();
			tissueDetection_middlePanel.setPreferredSize(new Dimension(displayImage.getWidth(), displayImage.getHeight()));
			
			
			middleScrollPane.getViewport().add(tissueDetection_middlePanel);
			rightScrollPane.getViewport().add(tissueDetection_rightSidePanel);
			
			tissueDetection_rightSidePanel.displayedImageLabel.setText(myProjectData.sectionName[displaySubject][displaySection]);
			
			
			myMethods.setCustomCursor();
		}
		
		/**
		 * Loads the current subject's section image and marks detected tissue pixels in
		 * tissueColor on displayImage.
		 */
		public void updateDisplayImage() {
			int [] tissueColor = {255, 0, 122};
			try {
				File originalImageFile = new File( myMethods.getOriginalImageFileName(displaySubject, displaySection) );
				// The file is read twice so originalImage and displayImage are separate images,
				// and marking tissue on displayImage leaves the original intact for the pixel
				// readout. If reading fails, the previously loaded images, or the initial 2000 by
				// 2000 blanks, stay in place.
				originalImage = ImageIO.read(originalImageFile);
				displayImage = ImageIO.read(originalImageFile);
			} 
			catch (IOException event) {
			}
			
			boolean[][] tissue = myMethods.getTissuePixels(displayImage);
			myMethods.changePixelsInImage(displayImage, tissue, tissueColor);
			
			tissueDetection_rightSidePanel.displayedImageLabel.setText(myProjectData.sectionName[displaySubject][displaySection]);
		}
		
		public void mouseMoved(MouseEvent event) {
			Point currentPoint = event.getPoint();
			
			int[] color = new int[3];
			
			// map the zoomed screen position back to image pixels
			currentPoint.x = 100 * currentPoint.x / myProjectData.zoomFactor;
			currentPoint.y = 100 * currentPoint.y / myProjectData.zoomFactor;
			
			
			
			// Screen positions are first scaled back by zoomFactor, which is a percentage: at zoom
			// 200 a point at x 300 reads image column 150. The top half of the panel holds the
			// original image, the bottom half the tissue image.
			if ((currentPoint.x < originalImage.getWidth()) && (currentPoint.y < originalImage.getHeight())) {
				WritableRaster raster = originalImage.getRaster();
				
				color = raster.getPixel(currentPoint.x , currentPoint.y, color);
				
				tissueDetection_rightSidePanel.redValue.setText("Red: " + color[0]);
				tissueDetection_rightSidePanel.greenValue.setText("Green: " + color[1]);
				tissueDetection_rightSidePanel.blueValue.setText("Blue: " + color[2]);
				
				// Color is the red plus blue share of the sum, as a percent with one decimal. For
				// R 200, G 50, B 100 that is 300/350 = 0.857, shown as 85.7. A black pixel gives
				// 0/0, which is NaN in double arithmetic.
				int firstInt = color[0] + color[2];
				int secondInt = color[0] + color[1] + color[2];
				double tempDouble = (double) firstInt / secondInt;
				tempDouble = tempDouble * 1000;
				tempDouble = Math.round(tempDouble);
				tempDouble = tempDouble / 10;
				tissueDetection_rightSidePanel.colorValueLabel.setText("Color: " + tempDouble);
				tissueDetection_rightSidePanel.intensityValueLabel.setText("Intensity: " + secondInt);
				
				if (myMethods.pixelIsTissue(color) == true){
					tissueDetection_rightSidePanel.resultLabel.setText("Pixel is: Tissue");
				}
				else {
					tissueDetection_rightSidePanel.resultLabel.setText("Pixel is: Background");
				}
				
				tissueDetection_rightSidePanel.repaint();
			}
			else if ((currentPoint.x < originalImage.getWidth()) 
					&& (currentPoint.y < 2 * originalImage.getHeight()) 
					&& (currentPoint.y > originalImage.getHeight()))  {
				currentPoint.y -= originalImage.getHeight();
				WritableRaster raster = originalImage.getRaster();
				
				color = raster.getPixel(currentPoint.x , currentPoint.y, color);
				
				tissueDetection_rightSidePanel.redValue.setText("Red: " + color[0]);
				tissueDetection_rightSidePanel.greenValue.setText("Green: " + color[1]);
				tissueDetection_rightSidePanel.blueValue.setText("Blue: " + color[2]);
				
				int firstInt = color[0] + color[2];
				int secondInt = color[0] + color[1] + color[2];
				double tempDouble = (double) firstInt / secondInt;
				tempDouble = tempDouble * 1000;
				tempDouble = Math.round(tempDouble);
				tempDouble = tempDouble / 10;
				tissueDetection_rightSidePanel.colorValueLabel.setText("Color: " + tempDouble);
				tissueDetection_rightSidePanel.intensityValueLabel.setText("Intensity: " + secondInt);
				
				if (myMethods.pixelIsTissue(color) == true){
					tissueDetection_rightSidePanel.resultLabel.setText("Pixel is: Tissue");
				}
				else {
					tissueDetection_rightSidePanel.resultLabel.setText("Pixel is: Background");
				}
				
				tissueDetection_rightSidePanel.repaint();
			}
			else{
				tissueDetection_rightSidePanel.redValue.setText("Red: ---");
				tissueDetection_rightSidePanel.greenValue.setText("Green: ---");
				tissueDetection_rightSidePanel.blueValue.setText("Blue: ---");
				tissueDetection_rightSidePanel.colorValueLabel.setText("Color: ---");
				tissueDetection_rightSidePanel.intensityValueLabel.setText("Intensity: ---");
				tissueDetection_rightSidePanel.resultLabel.setText("Pixel is: ---");
				tissueDetection_rightSidePanel.repaint();
			}
		}
		
		public void mouseExited(MouseEvent e) {
			tissueDetection_rightSidePanel.redValue.setText("Red: ---");
			tissueDetection_rightSidePanel.greenValue.setText("Green: ---");
			tissueDetection_rightSidePanel.blueValue.setText("Blue: ---");
			tissueDetection_rightSidePanel.colorValueLabel.setText("Color: ---");
			tissueDetection_rightSidePanel.intensityValueLabel.setText("Intensity: ---");
			tissueDetection_rightSidePanel.resultLabel.setText("Pixel is: ---");
			tissueDetection_rightSidePanel.repaint();
		}
		
		public void mouseClicked(MouseEvent e) {
		}
		public void mousePressed(MouseEvent e) {
		}
		public void mouseReleased(MouseEvent event) {
		}
		public void mouseDragged(MouseEvent e) {
		}
		public void mouseEntered(MouseEvent e) {
		}
		
		public void paint(Graphics g) {
			super.paint(g);
			int width = displayImage.getWidth();
			int height = displayImage.getHeight();
			int drawWidth = width * myProjectData.zoomFactor / 100;
			int drawHeight = height * myProjectData.zoomFactor / 100;
			// The preferred size follows the zoomed size on every paint. There are 300 extra
			// pixels of width for the captions to the right and room for the two images stacked
			// vertically. revalidate lets the scroll pane pick up the new size after a zoom
			// change.
			tissueDetection_middlePanel.setPreferredSize(new Dimension(drawWidth + 300, 2 * drawHeight));
			g.drawString("Original image", drawWidth + 10, 15);
			g.drawImage(originalImage, 0, 0, drawWidth, drawHeight, this);
			g.drawString("Detected tissue", drawWidth + 10, drawHeight + 15);
			g.drawImage(displayImage, 0, drawHeight, drawWidth, drawHeight, this);
			revalidate();
		}
		
		public String toString(){
			return (new String("Tissue Detection"));
		}
	}
	
}
