package DrariVo;
import java.awt.Cursor;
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
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener {

    static JScrollPane leftScrollPane = new JScrollPane();
    static JScrollPane middleScrollPane = new JScrollPane();
    static JScrollPane rightScrollPane = new JScrollPane();
    /**
     * Created with one subject, level, area and section. The arrays are sized from these counts,
     * so a larger project needs a new ProjectData.
     */
    ProjectData myProjectData = new ProjectData(1, 1, 1, 1);
    SectionData currentSectionData = new SectionData(1, 1);
    ButtonPanel buttonPanel = new ButtonPanel();
    UDA_MiddlePanel uda_middlePanel = new UDA_MiddlePanel();
    UDA_RightSidePanel uda_rightSidePanel = new UDA_RightSidePanel();
    MyMethods myMethods = new MyMethods();
    HelpDialog helpDialog = new HelpDialog();

    public class UDA_MiddlePanel extends JPanel implements MouseListener, MouseMotionListener {
        int subject = 0;
        int section = 0;
        int UDAnumber = 0;
        BufferedImage originalImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
        BufferedImage udaPanelImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);

        public UDA_MiddlePanel() {
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            if (event.getButton() == MouseEvent.BUTTON1) {
                newDrawPoint(event.getPoint());
            }
            if (event.getButton() == MouseEvent.BUTTON3) {
                int imageWidth = originalImage.getWidth();
                int imageHeight = originalImage.getHeight();
                int drawWidth = imageWidth * myProjectData.zoomFactor / 100;
                int drawHeight = imageHeight * myProjectData.zoomFactor / 100;
                Point currentPoint = event.getPoint();
                // This uses the same mapping as newDrawPoint. A click on the upper image gives a
                // negative y and fails the bounds check, so an origin can only be set on the lower
                // image.
                currentPoint.y = currentPoint.y - drawHeight;
                currentPoint.x = 100 * currentPoint.x / myProjectData.zoomFactor;
                currentPoint.y = 100 * currentPoint.y / myProjectData.zoomFactor;
                if ((currentPoint.x < udaPanelImage.getWidth())
                        && (currentPoint.y < udaPanelImage.getHeight())
                        && (currentPoint.x > -1)
                        && (currentPoint.y > -1)) {
                    // The origin is the seed for the fill in generateUdaPanelImage. It is kept in
                    // image coordinates, so it stays valid when zoomFactor changes. Setting it
                    // again replaces the previous seed and recomputes the area.
                    currentSectionData.udaOrigin[UDAnumber] = currentPoint;
                    currentSectionData.haveUdaOrigin[UDAnumber] = true;
                    generateUdaPanelImage();
                }
            }
        }
        // Define a drag method

        @Override
        public void mouseDragged(MouseEvent event) {
            newDrawPoint(event.getPoint());
        }

        @Override
        public void mouseMoved(MouseEvent event) {
        }
        // Make the rest of the methods empty
        @Override
        public void mousePressed(MouseEvent event) {
        }

        @Override
        public void mouseEntered(MouseEvent event) {
        }

        @Override
        public void mouseExited(MouseEvent event) {
        }

        @Override
        public void mouseReleased(MouseEvent event) {
        }
        // Other methods

        public void whenClickedInTree(int currentSubject, int currentSection, int currentUDAnumber) {
            myMethods.setWaitCursor();
            subject = currentSubject;
            section = currentSection;
            UDAnumber = currentUDAnumber;
            // Section data is loaded before the image is generated, because generation reads its
            // marks, outline and origin.
            currentSectionData = myMethods.readSectionData(subject, section);
            // Generate the image shown in this panel
            generateUdaPanelImage();
            // Add everything to the scroll panes
            uda_middlePanel.setPreferredSize(new Dimension(udaPanelImage.getWidth(), udaPanelImage.getHeight()));
            // A viewport holds a single view, so adding the panel replaces whatever the middle
            // pane showed before.
            middleScrollPane.getViewport().add(uda_middlePanel);
            repaint();
            rightScrollPane.getViewport().add(uda_rightSidePanel);
            myMethods.setCustomCursor();
        }

        public void whenLeftInTree() {
            myMethods.setWaitCursor();
            // Data is saved before analysis so the analysis sees the outline and pixel count just
            // edited.
            myMethods.saveSectionData(subject, section, currentSectionData);
            myMethods.analyzeSubject(subject);
            myMethods.updateSectionResultsObject(subject, section);
            myMethods.setCustomCursor();
        }

        /**
         * Handles a left click or drag point given in panel coordinates. The passed Point is
         * converted to image coordinates in place and may be stored as is.
         */
        public void newDrawPoint(Point newPoint) {
            int imageWidth = originalImage.getWidth();
            int imageHeight = originalImage.getHeight();
            int drawWidth = imageWidth * myProjectData.zoomFactor / 100;
            int drawHeight = imageHeight * myProjectData.zoomFactor / 100;
            // The panel shows the original image on top and the drawing image below it, both
            // scaled by zoomFactor percent. So the offset of the lower image is removed first and
            // the zoom is undone after. With zoomFactor 200 and a 500-pixel-high image, drawHeight
            // is 1000, and a point at (300, 1400) maps to (150, 200). Integer division truncates,
            // and zoomFactor must not be zero.
            newPoint.y = newPoint.y - drawHeight;
            newPoint.x = 100 * newPoint.x / myProjectData.zoomFactor;
            newPoint.y = 100 * newPoint.y / myProjectData.zoomFactor;
            // Check if cursor is inside the drawing image
            if ((newPoint.x < udaPanelImage.getWidth())
                    && (newPoint.y < udaPanelImage.getHeight())
                    && (newPoint.x > -1)
                    && (newPoint.y > -1)
                    && currentSectionData.UDAhaveStartPoint[UDAnumber]) {
                // Draw
                currentSectionData.UDApreviousPoint[UDAnumber] = currentSectionData.UDAcurrentPoint[UDAnumber];
                // The first in-bounds point only records a start; each later point draws a segment
                // from the previous one. The start flag is never cleared on mouse release, so a
                // new drag continues the outline from where the last one ended. Only clearLines
                // resets it.
                currentSectionData.UDAcurrentPoint[UDAnumber] = newPoint;
                // Save the point in a boolean array of pixels
                currentSectionData.UDAlinePixels[UDAnumber] = myMethods.drawLineBoolean(currentSectionData.UDAlinePixels[UDAnumber], currentSectionData.UDApreviousPoint[UDAnumber], currentSectionData.UDAcurrentPoint[UDAnumber]);
                // Draw the line on the image on the screen
                boolean[][] outlinePixels = myMethods.widenLine(currentSectionData.UDAlinePixels[UDAnumber], myProjectData.lineWidth);
                myMethods.changePixelsInImage(udaPanelImage, outlinePixels, myProjectData.lineColor);
                // Repaint
                repaint();
                // No start point yet: this point starts the line
            } else if ((newPoint.x < udaPanelImage.getWidth())
                    && (newPoint.y < udaPanelImage.getHeight())
                    && (newPoint.x > -1)
                    && (newPoint.y > -1)) {
                currentSectionData.UDApreviousPoint[UDAnumber] = newPoint;
                currentSectionData.UDAcurrentPoint[UDAnumber] = newPoint;
                currentSectionData.UDAhaveStartPoint[UDAnumber] = true;
            }
        }

        public void clearLines() {
            // The loop covers the current image size, so the outline array for this area must be
            // at least that large.
            for (int i = 0; i < udaPanelImage.getWidth(); i++) {
                for (int j = 0; j < udaPanelImage.getHeight(); j++) {
                    currentSectionData.UDAlinePixels[UDAnumber][i][j] = false;
                }
            }
            currentSectionData.UDAhaveStartPoint[UDAnumber] = false;
            currentSectionData.haveUdaOrigin[UDAnumber] = false;
            generateUdaPanelImage();
            // This must follow generateUdaPanelImage. With haveUdaOrigin now false, the
            // regeneration draws no fill and leaves the old count untouched, so the count is
            // zeroed here.
            currentSectionData.numberOfUdaPixels[UDAnumber] = 0;
        }

        /**
         * Rebuilds both images from the section's file, then applies the marks, fill and outline.
         * It also stores the area's pixel count, but only when an origin exists.
         */
        public void generateUdaPanelImage() {
            // Read the image
            try {
                File adjustedImageFile = new File(myMethods.getOriginalImageFileName(subject, section));
                originalImage = ImageIO.read(adjustedImageFile);
                // Reading the file twice gives two separate images, so the fill and outline drawn
                // on udaPanelImage never reach originalImage. An IOException is ignored, and any
                // image not yet replaced keeps its previous contents.
                udaPanelImage = ImageIO.read(adjustedImageFile);
            } catch (IOException event) {
            }
            // Mark the manually marked areas in the original image
            myMethods.changePixelsInImage(originalImage, currentSectionData.markedAsBackground, myProjectData.addBackgroundColor);
            myMethods.changePixelsInImage(originalImage, currentSectionData.markedAsTissue, myProjectData.addTissueColor);
            // Generate a boolean 2D-array for the areas that is marked as tissue in the original image
            boolean[][] tissuePixels = myMethods.getTissuePixels(udaPanelImage);

            // Mark the manually marked areas in the drawing image
            myMethods.changePixelsInImage(udaPanelImage, currentSectionData.markedAsBackground, myProjectData.addBackgroundColor);
            // The manual marks are painted on udaPanelImage only after tissuePixels has been taken
            // from it, so tissue detection sees the unmarked pixels. Moving these calls above that
            // line would let the mark colours decide what counts as tissue.
            myMethods.changePixelsInImage(udaPanelImage, currentSectionData.markedAsTissue, myProjectData.addTissueColor);

            if (currentSectionData.haveUdaOrigin[UDAnumber]) {
                // The point where the mouse was right clicked inside the area
                Point startPosition = currentSectionData.udaOrigin[UDAnumber];
                // Generate a boolean 2D-array for the area that should be counted
                boolean[][] udaPixels = myMethods.newFillInside(currentSectionData.UDAlinePixels[UDAnumber], startPosition);
                // Remove tissue or background pixels that this area should not include
                boolean includeTissue = myProjectData.includeTissue[UDAnumber];
                // Every pixel is either tissue or not. With both flags false the area is always
                // empty, and with both true it is the whole fill. A new ProjectData leaves both
                // flags false for every area.
                boolean includeBackground = myProjectData.includeBackground[UDAnumber];
                for (int i = 0; i < udaPanelImage.getWidth(); i++) {
                    for (int j = 0; j < udaPanelImage.getHeight(); j++) {
                        if (tissuePixels[i][j] && !includeTissue) {
                            udaPixels[i][j] = false;
                        }
                        if (!tissuePixels[i][j] && !includeBackground) {
                            udaPixels[i][j] = false;
                        }
                    }
                }
                // paint the rest of the area green
                int[] green = {0, 255, 0};
                // The count is taken after the tissue and background filter, so it holds only the
                // pixels painted green.
                myMethods.changePixelsInImage(udaPanelImage, udaPixels, green);
                // Count the number of green pixels
                int numberOfUdaPixels = myMethods.countPixels(udaPixels);
                // save this number in the list of pixels in each area
                currentSectionData.numberOfUdaPixels[UDAnumber] = numberOfUdaPixels;
            }
            // The outline is drawn last so it stays visible on top of the green fill.
            boolean[][] outlinePixels = myMethods.widenLine(currentSectionData.UDAlinePixels[UDAnumber], myProjectData.lineWidth);
            myMethods.changePixelsInImage(udaPanelImage, outlinePixels, myProjectData.lineColor);
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            int imageWidth = udaPanelImage.getWidth();
            int imageHeight = udaPanelImage.getHeight();
            int drawWidth = imageWidth * myProjectData.zoomFactor / 100;
            int drawHeight = imageHeight * myProjectData.zoomFactor / 100;
            // size of the panel
            uda_middlePanel.setPreferredSize(new Dimension(drawWidth + 300, 2 * drawHeight));
            // label and image on top
            g.drawString("Original image", drawWidth + 10, 15);
            g.drawImage(originalImage, 0, 0, drawWidth, drawHeight, this);
            // label and image below
            g.drawString("Draw here", drawWidth + 10, drawHeight + 15);
            g.drawImage(udaPanelImage, 0, drawHeight, drawWidth, drawHeight, this);

            repaint();
            revalidate();
        }
    }   //End off class UDA_MiddlePanel

    public class UDA_RightSidePanel extends JPanel implements ActionListener {
        JButton helpButton;
        JLabel info1Label = new JLabel("Left click to draw outline");
        JLabel info2Label = new JLabel("Right click inside area");
        JLabel info3Label = new JLabel("when outline is complete");
        JButton clearLinesButton;

        public UDA_RightSidePanel() {
            helpButton = new JButton("Help");
            helpButton.addActionListener(this);

            clearLinesButton = new JButton("Clear Lines");
            clearLinesButton.addActionListener(this);

            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            c.gridx = 0;        //first column (coloumn)
            c.gridy = 0;        //first row (row)
            c.gridwidth = 1;    //width of the item = the number of columns the item use
            c.insets = new Insets(10, 5, 20, 5);     //margins
            c.anchor = GridBagConstraints.PAGE_START;
            add(helpButton, c);

            c.gridy++;
            c.insets = new Insets(10, 5, 5, 5);     //margins
            add(info1Label, c);

            c.gridy++;
            c.insets = new Insets(20, 5, 5, 5);     //margins
            add(info2Label, c);

            c.gridy++;
            c.insets = new Insets(5, 5, 5, 5);     //margins
            add(info3Label, c);

            c.insets = new Insets(20, 5, 5, 5);     //margins
            c.gridy++;
            // Giving the last row all the extra vertical space, together with PAGE_START, keeps
            // the controls packed at the top.
            c.weighty = 1.0;
            add(clearLinesButton, c);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == helpButton) {
                String helpText = myMethods.getHelpTextUDA();
                helpDialog.newText(helpText);
            }
            if (e.getSource() == clearLinesButton) {
                uda_middlePanel.clearLines();
            }
        }
    }   //End off class UDA_RightSidePanel

    public static class ProjectData implements Serializable {
        String projectLocation;
        double conversionFactor = 1;
        double conversionNumber = 1;
        boolean conversionIsUpdated = false;
        boolean[] continousLevels;
        boolean allLevelsContinous = true;
        int numberOfSubjects = 0;
        int totalNumberOfSections = 0;
        int numberOfLevels = 0;
        String[] subjectNameList;   //  List of names
        boolean[][] sectionExists;  //  True if image exists
        String[][] sectionName;     //  If a section exist, sectionName holds the name of the image file
        double[][] bregmaLevels;
        Point firstConversionPoint = new Point(0, 0);
        Point secondConversionPoint = new Point(0, 0);
        int distancePixels = 0;
        double distanceMM = 0;
        int numberOfUDA;//  Number of User Defined Areas
        String[] UDAnames;
        boolean[] includeTissue;
        boolean[] includeBackground;
        int[][] numberOfTissuePixels;
        int[][] numberOfTissuePixelsLeft;
        int[][] numberOfTissuePixelsRight;
        int[][] numberOfVentriclePixels;
        int[][] numberOfVentriclePixelsLeft;
        int[][] numberOfVentriclePixelsRight;
        double[] tissueVolume;
        double[] tissueVolumeLeft;
        double[] tissueVolumeRight;
        double[] ventricleVolume;
        double[] ventricleVolumeLeft;
        double[] ventricleVolumeRight;
        double[][] udaVolume;
        int zoomFactor = 100;
        int lineWidth = 2;
        int[] lineColor = {0, 0, 0};
        double colorTresholdGeneral = 70;
        double intensityTresholdGeneral = 50;

        Object[][] sectionResultsObject;
        Object[][] roundedSectionResultsObject;
        int imageWidth = 1;
        int imageHeight = 1;
        int[] addTissueColor = {255, 0, 255};
        int[] addBackgroundColor = {255, 255, 255};

        ProjectData(int newNumberOfSubject, int newNumberOfLevels, int newNumberOfUda, int newTotalNumberOfSections) {
            numberOfSubjects = newNumberOfSubject;
            numberOfLevels = newNumberOfLevels;
            numberOfUDA = newNumberOfUda;
            totalNumberOfSections = newTotalNumberOfSections;

            subjectNameList = new String[newNumberOfSubject];

            continousLevels = new boolean[newNumberOfSubject];

            sectionExists = new boolean[newNumberOfSubject][newNumberOfLevels];  //  True if image exists
            for (int i = 0; i < newNumberOfSubject; i++) {
                continousLevels[i] = true;
                for (int j = 0; j < newNumberOfLevels; j++) {
                    sectionExists[i][j] = false;
                }
            }
            sectionName = new String[newNumberOfSubject][newNumberOfLevels];     //  If a section exist, sectionName holds the name of the image file
            bregmaLevels = new double[newNumberOfSubject][newNumberOfLevels];
            UDAnames = new String[newNumberOfUda];
            includeTissue = new boolean[newNumberOfUda];
            includeBackground = new boolean[newNumberOfUda];

            numberOfTissuePixels = new int[newNumberOfSubject][newNumberOfLevels];
            numberOfTissuePixelsLeft = new int[newNumberOfSubject][newNumberOfLevels];
            numberOfTissuePixelsRight = new int[newNumberOfSubject][newNumberOfLevels];
            numberOfVentriclePixels = new int[newNumberOfSubject][newNumberOfLevels];
            numberOfVentriclePixelsLeft = new int[newNumberOfSubject][newNumberOfLevels];
            numberOfVentriclePixelsRight = new int[newNumberOfSubject][newNumberOfLevels];

            tissueVolume = new double[newNumberOfSubject];
            tissueVolumeLeft = new double[newNumberOfSubject];
            tissueVolumeRight = new double[newNumberOfSubject];
            ventricleVolume = new double[newNumberOfSubject];
            ventricleVolumeLeft = new double[newNumberOfSubject];
            ventricleVolumeRight = new double[newNumberOfSubject];
            udaVolume = new double[newNumberOfSubject][newNumberOfUda];

            // Each results row has 15 fixed columns plus two per area; with numberOfUDA 3 that is
            // 21 columns.
            sectionResultsObject = new Object[totalNumberOfSections][15 + 2 * numberOfUDA];
            roundedSectionResultsObject = new Object[totalNumberOfSections][15 + 2 * numberOfUDA];
        }
    }//End off ProjectData

    public static class SectionData implements Serializable {
        // Hard coded maximum UDA number
        int highestNumberOfUDA = 100;
        //General
        Point[] udaOrigin = new Point[highestNumberOfUDA];
        /**
         * The per-area arrays are sized by highestNumberOfUDA, so UDAnumber must stay within 0 to
         * 99 whatever numberOfUDA is.
         */
        boolean[] haveUdaOrigin = new boolean[highestNumberOfUDA];
        int[] numberOfUdaPixels = new int[highestNumberOfUDA];
        double colorTreshold = 75;
        double intensityTreshold = 50;
        //LR Division
        boolean[][] lrDividePixels;
        Point lrCurrentPoint = new Point(0, 0);
        Point lrPreviousPoint = new Point(0, 0);
        boolean lrHaveStartPoint = false;
        //UDA Drawing
        boolean[][][] UDAlinePixels;
        Point[] UDAcurrentPoint;
        Point[] UDApreviousPoint;
        boolean[] UDAhaveStartPoint;
        // if the sections is in the project as 1st, 2nd, 3rd...
        int positionInProject = 0;
        //Mark as back & front ground
        boolean[][] markedAsBackground;
        boolean[][] markedAsTissue;

        /**
         * This constructor leaves lrDividePixels and the UDA drawing arrays null. They must be
         * assigned before any drawing method indexes them.
         */
        public SectionData(int imageWidht, int imageHeight) {
            for (int i = 0; i < haveUdaOrigin.length; i++) {
                haveUdaOrigin[i] = false;
            }
            markedAsBackground = new boolean[imageWidht][imageHeight];
            markedAsTissue = new boolean[imageWidht][imageHeight];
            // Make everything false!
            for (int i = 0; i < imageWidht; i++) {
                for (int j = 0; j < imageHeight; j++) {
                    markedAsBackground[i][j] = false;
                    markedAsTissue[i][j] = false;
                }
            }
        }
    }

    public class MyMethods {
        public void setCustomCursor() {
            buttonPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            leftScrollPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            middleScrollPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            rightScrollPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * Each call is paired with setCustomCursor. In both callers the default cursor comes back
         * only if no exception occurs in between.
         */
        public void setWaitCursor() {
            buttonPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            leftScrollPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            middleScrollPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            rightScrollPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
    }
}
