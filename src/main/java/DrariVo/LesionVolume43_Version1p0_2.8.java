package DrariVo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

/**
 * This is the main window. It holds the Conversion card, where two clicked points and a typed
 * length in mm set the area conversion factor used to recalculate volumes.
 */
public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener {

    // Main window, hidden while volumes are recalculated

    static LesionVolume43_Version1p0_2 frame;

    // GUI objects

    static JScrollPane upperScrollPane = new JScrollPane();

    static JScrollPane middleScrollPane = new JScrollPane();

    static JScrollPane rightScrollPane = new JScrollPane(); 

    ProjectData myProjectData = new ProjectData(1, 1, 1, 1);

    Conversion_MiddlePanel conversion_middlePanel = new Conversion_MiddlePanel();

    Conversion_RightSidePanel conversion_rightSidePanel = new Conversion_RightSidePanel();

    MyMethods myMethods = new MyMethods();

    HelpDialog helpDialog = new HelpDialog();

    ErrorDialog errorDialog = new ErrorDialog();

    ProgressMonitor progressMonitor;

    //==============================================================
    // Private class for the middle panel of the Conversion card 
    //==============================================================

    private class Conversion_MiddlePanel extends JPanel implements MouseListener {

        /**
         * This blank image is shown until the conversion image file has been read.
         */
        BufferedImage conversionImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);

        boolean numberEntered = false;

        //==============================================================
        // Constructor
        //==============================================================

        public Conversion_MiddlePanel() {
            this.addMouseListener(this);
        }

        //==============================================================
        // Methods called when the panel is selected or left in the tree
        //==============================================================

        public void whenClickedInTree() {

            // Show the conversion panels

            middleScrollPane.getViewport().add(conversion_middlePanel);
            rightScrollPane.getViewport().add(conversion_rightSidePanel);

            conversion_middlePanel.generateConversionImage();

            // Distance in pixels

            conversion_rightSidePanel.distanceLabel.setText("" + myProjectData.distancePixels);
            conversion_rightSidePanel.distanceLabel.setForeground(Color.green);

            // A pixel distance of zero is shown as a prompt rather than as a number.
            if (myProjectData.distancePixels == 0) {
                conversion_rightSidePanel.distanceLabel.setText("Click image");
                conversion_rightSidePanel.distanceLabel.setForeground(Color.red);
            }

            // Distance in mm

            conversion_rightSidePanel.distancemmTextField.setText("" + myProjectData.distanceMM);

            conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.green);
            conversion_rightSidePanel.numberOfMMLabel.setText("" + myProjectData.distanceMM);

            // A stored mm value that is not positive also clears numberEntered, so the update
            // button will not start a recalculation.
            if (myProjectData.distanceMM <= 0) {
                conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.red);
                conversion_rightSidePanel.numberOfMMLabel.setText("Must be more than 0");

                conversion_middlePanel.numberEntered = false;
            }

            // Conversion factor

            if (myProjectData.conversionIsUpdated) {
                conversion_rightSidePanel.conversionFactorLabel.setForeground(Color.green);
                conversion_rightSidePanel.conversionFactorLabel.setText("" + Math.round(myProjectData.conversionFactor));
            }
            else {
                conversion_rightSidePanel.conversionFactorLabel.setForeground(Color.red);
                conversion_rightSidePanel.conversionFactorLabel.setText("Needs updating");
            }
        }

        public void whenLeftInTree() {
        }

        //==============================================================
        // Useful methods
        //==============================================================

        public void generateConversionImage() {

            // Activate buffered image

            String conversionFileName = new String(myProjectData.projectLocation + "/ConversionImage");
            File conversionFile = new File(conversionFileName);
          
            // If the file cannot be read, the previous image stays in place. At first that is the
            // blank 2000 x 2000 image.
            try { conversionImage = ImageIO.read(conversionFile); }
            catch (Exception error) {  }

            // Draw line

            boolean[][] linePixels = new boolean[conversionImage.getWidth()][conversionImage.getHeight()];

            for (int i = 0; i < conversionImage.getWidth(); i++) {
                for (int j = 0; j < conversionImage.getHeight(); j++) {
                    linePixels[i][j] = false;
                }
            }

            // A line is drawn between the two conversion points, widened to lineWidth, and then
            // painted into the image in lineColor.
            linePixels = myMethods.drawLineBoolean(linePixels, myProjectData.firstConversionPoint, myProjectData.secondConversionPoint);
            linePixels = myMethods.widenLine(linePixels, myProjectData.lineWidth);
            myMethods.changePixelsInImage(conversionImage, linePixels, myProjectData.lineColor);
        }

        public void calculateDistanceInPixels() {

            // Calculate distance in pixels

            double distanceX = Math.abs(myProjectData.firstConversionPoint.x - myProjectData.secondConversionPoint.x);
            double distanceY = Math.abs(myProjectData.firstConversionPoint.y - myProjectData.secondConversionPoint.y);

            double distance = Math.sqrt(distanceX * distanceX + distanceY * distanceY);

            // The distance is rounded to whole pixels. Points (0,0) and (3,4) give 5.
            distance = Math.round(distance);

            myProjectData.distancePixels = (int) distance;

            // Update right side panel

            conversion_rightSidePanel.distanceLabel.setForeground(Color.green);
            conversion_rightSidePanel.distanceLabel.setText("" + myProjectData.distancePixels);

            // Zero means both points coincide, so the user is prompted to click instead of being
            // shown a number.
            if (myProjectData.distancePixels == 0) {
                conversion_rightSidePanel.distanceLabel.setForeground(Color.red);
                conversion_rightSidePanel.distanceLabel.setText("Click image");
            }
        }

        public void calculateConversionFactor() {

            // The pixel distance is refreshed first so the factor always uses the current pair of
            // points.
            calculateDistanceInPixels();
            
            double distanceMM = 0;
            String newValue = conversion_rightSidePanel.distancemmTextField.getText();
            
            // The factor below uses this local value, not the stored one. Text that fails to parse
            // leaves it at 0, so no factor is produced even if a positive value was stored
            // earlier.
            try {

              distanceMM = Double.parseDouble(newValue);
              myProjectData.distanceMM = distanceMM;

              conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.green);
              conversion_rightSidePanel.numberOfMMLabel.setText("" + distanceMM);

              numberEntered = true;

              // A non-positive value is still stored in myProjectData. It is only flagged as
              // invalid here.
              if (distanceMM <= 0) {
              
                conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.red);
                conversion_rightSidePanel.numberOfMMLabel.setText("Must be more than 0");

                conversion_middlePanel.numberEntered = false;
              }
            }
            
            catch (NumberFormatException error) { 
            
                conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.red);
                conversion_rightSidePanel.numberOfMMLabel.setText("Not a number");

                numberEntered = false;
            }

            // The factor is recomputed only when both distances are positive. Otherwise it is
            // marked stale and keeps its old value.
            if ((myProjectData.distancePixels > 0) && (distanceMM > 0)) {
                // Pixels per square millimetre is the squared ratio of the two distances. For
                // example, 100 pixels over 5 mm gives 10000 / 25 = 400.
                myProjectData.conversionFactor = (myProjectData.distancePixels * myProjectData.distancePixels) / (distanceMM * distanceMM);

                conversion_rightSidePanel.conversionFactorLabel.setForeground(Color.green);
                conversion_rightSidePanel.conversionFactorLabel.setText("" + Math.round(myProjectData.conversionFactor));

                myProjectData.conversionIsUpdated = true;
            }
            else {
                conversion_rightSidePanel.conversionFactorLabel.setForeground(Color.red);
                conversion_rightSidePanel.conversionFactorLabel.setText("Needs updating");
                
                myProjectData.conversionIsUpdated = false;
            }
        }   

        //==============================================================
        // Method for drawing the image
        //==============================================================

        public void paint(Graphics g) {

            // Clear background

            super.paint(g);

            // Set panel size

            int width = conversionImage.getWidth();
            int height = conversionImage.getHeight();

            // The preferred size follows the zoom so the scroll pane can size its bars. A 2000 px
            // wide image at zoom 50 gives 1000.
            conversion_middlePanel.setPreferredSize(new Dimension(width * myProjectData.zoomFactor / 100, height * myProjectData.zoomFactor / 100));

            // Draw image

            g.drawImage(conversionImage, 0, 0, width * myProjectData.zoomFactor / 100, height * myProjectData.zoomFactor / 100, 
                0, 0, width, height, this);
            
            // Tell the scroll pane to update the scroll bars

            revalidate();

        }

        //==============================================================
        // MouseListener methods
        //==============================================================

        public void mouseClicked(MouseEvent event) { 

            // Correct coordinates according to zoom factor

            Point currentPoint = event.getPoint(); 

            // This maps the click from zoomed screen space back to image pixels. At zoom 200, a
            // click at x = 300 becomes 150. Integer division truncates, and zoomFactor must not be
            // zero.
            currentPoint.x = (100 * currentPoint.x) / myProjectData.zoomFactor;
            currentPoint.y = (100 * currentPoint.y) / myProjectData.zoomFactor;

            // Check if click occurs in image

            if ((currentPoint.x < conversionImage.getWidth()) && (currentPoint.y < conversionImage.getHeight())) {

                // Left click for first point - Right click for second point

                if (event.getButton() == MouseEvent.BUTTON1) myProjectData.firstConversionPoint = currentPoint;
                // A click with any other button sets no point, but still recomputes the distance
                // and marks the factor stale.
                if (event.getButton() == MouseEvent.BUTTON3) myProjectData.secondConversionPoint = currentPoint;

                calculateDistanceInPixels();

                conversion_rightSidePanel.conversionFactorLabel.setForeground(Color.red);
                conversion_rightSidePanel.conversionFactorLabel.setText("Needs updating");

                myProjectData.conversionIsUpdated = false;

                // Reloading the image from disk drops the previously drawn line before the new one
                // is drawn.
                generateConversionImage();

                repaint();
            }
        }

        public void mousePressed(MouseEvent event) { }

        public void mouseEntered(MouseEvent event) { }

        public void mouseExited(MouseEvent event) { }

        public void mouseReleased(MouseEvent event) { }

        public String toString() {
            return(new String("Conversion Panel"));
        }
    }

    //==============================================================
    // Inner class for the right side panel of the Conversion card 
    //==============================================================

    public class Conversion_RightSidePanel extends JPanel implements ActionListener {

        JButton helpButton; 

        JLabel descriptionLabel1a = new JLabel("Left click for first point");
        JLabel descriptionLabel1b = new JLabel("Right click for second point");
        JLabel descriptionLabel2 = new JLabel("Distance in pixels will be calculated");
        JLabel descriptionLabel3 = new JLabel("Enter corresponding distance in mm");

        JLabel infoLabel1 = new JLabel("Distance (pixels):");

        JLabel distanceLabel = new JLabel("0");

        JLabel infoLabel2 = new JLabel("Distance (mm):");

        JTextField distancemmTextField = new JTextField("0", 8);
        
        JLabel numberOfMMLabel = new JLabel("Cant be zero");

        JLabel infoLabel3 = new JLabel("Pixels/mm2:");

        JLabel conversionFactorLabel = new JLabel("0");    

        JButton updateConversionFactorButton;

        //==============================================================
        // Constructor 
        //==============================================================

        public Conversion_RightSidePanel() {

            // Buttons

            helpButton = new JButton("Help");
            helpButton.addActionListener(this);

            updateConversionFactorButton = new JButton("Update Conversion");
            updateConversionFactorButton.addActionListener(this);

            // Text fields

            distancemmTextField.addActionListener(this);

            // Layout and constraints

            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            // Build = add elements

            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.PAGE_START;
            c.insets = new Insets(10, 5, 20, 5);

            add(helpButton, c);

            c.gridy++;

            c.insets = new Insets(5, 5, 5, 5);

            add(descriptionLabel1a, c);

            c.gridy++;

            add(descriptionLabel1b, c);

            c.gridy++;

            add(descriptionLabel2, c);

            c.gridy++;

            add(descriptionLabel3, c);

            c.gridy++;
            c.insets = new Insets(20, 5, 5, 5);

            add(infoLabel1, c);

            c.gridy++;
            c.insets = new Insets(5, 5, 5, 5);

            add(distanceLabel, c);

            c.gridy++;
            c.insets = new Insets(20, 5, 5, 5);

            add(infoLabel2, c);

            c.gridy++;
            c.insets = new Insets(5, 5, 5, 5);

            add(distancemmTextField, c);

            c.gridy++;

            add(numberOfMMLabel, c);

            c.gridy++;
            c.insets = new Insets(20, 5, 5, 5);

            add(infoLabel3, c);

            c.gridy++;
            c.insets = new Insets(5, 5, 5, 5);

            add(conversionFactorLabel, c);

            c.gridy++;
            c.insets = new Insets(20, 5, 5, 5);
            // Giving the last row all the extra height keeps the stacked rows pinned to the top of
            // the panel.
            c.weighty = 1.0;
            
            add(updateConversionFactorButton, c);
        }

        //==============================================================
        // ActionListener
        //==============================================================

        public void actionPerformed(ActionEvent e) {

            if (e.getSource() == distancemmTextField) {

                // Pressing Enter moves focus off the text field.
                upperScrollPane.requestFocus();
                
                double distanceMM = 0;
                String newValue = conversion_rightSidePanel.distancemmTextField.getText();
                
                try {

                  distanceMM = Double.parseDouble(newValue);

                    // Only a changed mm value marks the factor label as needing an update.
                    // Entering the same number again leaves it as it was.
                    if (myProjectData.distanceMM != distanceMM) {

                        myProjectData.distanceMM = distanceMM;

                        conversionFactorLabel.setText("Needs updating");

                        conversionFactorLabel.setForeground(Color.red);
                    }

                    conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.green);
                    conversion_rightSidePanel.numberOfMMLabel.setText("" + distanceMM);

                    conversion_middlePanel.numberEntered = true;

                    if (distanceMM <= 0) {
                      
                      conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.red);
                      conversion_rightSidePanel.numberOfMMLabel.setText("Must be more than 0");

                      conversion_middlePanel.numberEntered = false;
                    }
                }
                
                catch (NumberFormatException error) { 

                    conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.red);
                    conversion_rightSidePanel.numberOfMMLabel.setText("Not a number");

                    conversion_middlePanel.numberEntered = false;
                }
            }

            if (e.getSource() == helpButton) {
                String helpText = myMethods.getHelpTextChoseConversionImage();
                helpDialog.newText(helpText);
            }
            
            if (e.getSource() == updateConversionFactorButton) { 
                myMethods.setWaitCursor();
                conversion_middlePanel.calculateConversionFactor();
                // The worker starts only when the entered mm value was valid and both distances
                // are positive.
                if (conversion_middlePanel.numberEntered && (myProjectData.distanceMM > 0) && (myProjectData.distancePixels > 0)) {

                    // The progress range runs from 0 to numberOfSubjects, matching one step per
                    // subject in the worker.
                    progressMonitor = new ProgressMonitor(null, "Recalculating volumes", "Subjects analyzed: 0", 0, myProjectData.numberOfSubjects);

                    // Zero delays make the monitor pop up immediately instead of waiting to judge
                    // the duration.
                    progressMonitor.setMillisToDecideToPopup(0);
                    progressMonitor.setMillisToPopup(0);
                    progressMonitor.setProgress(0);

                    UpdateConversion updateConversion = new UpdateConversion();
                    updateConversion.execute(); 
                }
                // execute() returns at once, so the cursor is restored while the recalculation may
                // still be running.
                myMethods.setCustomCursor();
            }
            
        }

        //==============================================================
        // SwingWorker that recalculates all volumes
        //==============================================================

        public class UpdateConversion extends SwingWorker<Void, Void> {

            /**
             * This recalculates every subject with the current factor. The main frame is hidden
             * for the whole run and shown again at the end, including after a cancel.
             */
            public Void doInBackground() {

                frame.setVisible(false);

                int counter = 0;

                progressMonitor.setProgress(counter);
            
                // All existing sections of subject s are updated before analyzeSubject(s) runs for
                // that subject.
                for (int s = 0; s < myProjectData.numberOfSubjects; s++) {
                
                    for (int l = 0; l < myProjectData.numberOfLevels; l++) {
                    
                        // Levels without a section for this subject are skipped.
                        if (myProjectData.sectionExists[s][l]) {
                            myMethods.updateSectionResultsObject(s, l);
                        }
                    }
                    
                    myMethods.analyzeSubject(s);

                    counter++;

                    progressMonitor.setProgress(counter);
                    progressMonitor.setNote("Subjects analyzed: " + counter);
                    
                    // Cancel is checked only after a whole subject has finished. Subjects after
                    // that point are not recalculated.
                    if (progressMonitor.isCanceled()) {
                        errorDialog.newText(myMethods.getErrorTextUpdateConversionInterrupted());
                        errorDialog.setVisible(true);
                        break;
                    }
                }

                frame.setVisible(true);

                return null;
            }
            
            public void done() {  }
        }
    }
}
