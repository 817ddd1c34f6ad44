package DrariVo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JTextField;

public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener {
    
    /**
     * Static scroll panes shared by every panel. Each panel swaps itself in through the viewport.
     */
    static JScrollPane upperScrollPane = new JScrollPane();
    static JScrollPane middleScrollPane = new JScrollPane();
    static JScrollPane rightScrollPane = new JScrollPane();

    ProjectData myProjectData = new ProjectData(1,1,1,1);
    SectionData currentSectionData = new SectionData(1, 1);
    
    
    Subject_MiddlePanel subject_middlePanel = new Subject_MiddlePanel();
    Subject_RightSidePanel subject_rightSidePanel = new Subject_RightSidePanel();
    Section_MiddlePanel section_middlePanel = new Section_MiddlePanel();
    Section_RightSidePanel section_rightSidePanel = new Section_RightSidePanel();
    
    MyMethods myMethods = new MyMethods();
    
    
    public class Subject_MiddlePanel extends JPanel {
        int subject = 0;
        BufferedImage[] images = new BufferedImage[100];
        int imageHeigth = 10;
        int imageWidth = 10;
        int sectionsInSubject;
        
        public void whenClickedInTree(int currentSubject) {
            // The wait cursor covers the image loading and is switched back once the panels are in
            // place.
            myMethods.setWaitCursor();
            
            subject = currentSubject;
            sectionsInSubject = 0;
            // Only sections that exist and are read without an IOException are counted. Width and
            // height come from the last image read, so all sections are drawn at that size.
            for (int i = 0; i < myProjectData.numberOfLevels; i++) {
                if (myProjectData.sectionExists[subject][i]) {
                    try {
                        String fileName = myMethods.getOriginalImageFileName(subject, i);
                        File file = new File(fileName);
                        images[i] = ImageIO.read(file);
                        imageWidth = images[i].getWidth();
                        imageHeigth = images[i].getHeight();
                        sectionsInSubject++;
                    }
                    catch (IOException event) {
                    }
                }
            }
            // JViewport holds a single view, so adding a panel replaces whichever panel was shown
            // before.
            middleScrollPane.getViewport().add(subject_middlePanel);
            rightScrollPane.getViewport().add(subject_rightSidePanel);
            middleScrollPane.repaint();
            
            myMethods.setCustomCursor();
        }
        
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            // zoomFactor is a percentage. For example, width 640 at zoom 150 draws 960 wide;
            // integer division truncates.
            int drawWidth = imageWidth * myProjectData.zoomFactor / 100;
            int drawHeight = imageHeigth * myProjectData.zoomFactor / 100;
            FontMetrics fontMetrics = g.getFontMetrics();
            int fontHeight = fontMetrics.getHeight();
            int subjectNumber = 0;
            
            // The preferred size is set during paint and followed by revalidate(), so the scroll
            // pane picks up size changes from zoom. The extra 300 pixels leave room for the text
            // beside each image.
            subject_middlePanel.setPreferredSize(new Dimension(drawWidth+300, sectionsInSubject * drawHeight));
            for (int i = 0; i < sectionsInSubject; i++) {
                subjectNumber = i+1;
                // One row per section, each drawHeight tall. The three text lines sit one font
                // height apart to the right of the image.
                g.drawImage(images[i], 0, drawHeight * i, drawWidth, drawHeight, this);
                g.drawString("Section " + subjectNumber,drawWidth+5, drawHeight*i + fontHeight);
                g.drawString("" + myProjectData.sectionName[subject][i],drawWidth+5, drawHeight*i + 2*fontHeight);
                g.drawString("Level: " + myProjectData.bregmaLevels[subject][i],drawWidth+5, drawHeight*i + 3*fontHeight);
            }
            revalidate();
        }
        
    }
    
    public class Subject_RightSidePanel extends JPanel {
        JLabel infoLabel = new JLabel("Subject overview");
        
        public Subject_RightSidePanel() {
            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.weighty = 1;
            c.insets = new Insets(10,5,5,5);
            c.anchor = GridBagConstraints.PAGE_START;
            add(infoLabel, c);
        }
        
    }
    /**
     * Shows one section as stacked images: original, adjusted, detected areas, and one image per
     * UDA.
     */
    private class Section_MiddlePanel extends JPanel {
        int subject = 0;
        int section = 0;
        BufferedImage originalImage;
        BufferedImage adjustedImage;
        BufferedImage areasImage;
        BufferedImage[] UDAimages;
        int imageHeigth = 10;
        int imageWidth = 10;

        public void whenClickedInTree(int currentSubject, int currentSection) {
            subject = currentSubject;
            section = currentSection;
            // Reallocated on every selection, sized to the current number of UDAs.
            UDAimages = new BufferedImage[myProjectData.numberOfUDA];
            currentSectionData = myMethods.readSectionData(subject, section);
            // Fills the text field with the stored level, then parses it again. This refreshes the
            // warning text and the continuity flags for the newly selected section.
            section_rightSidePanel.levelLabel.setText("" + myProjectData.bregmaLevels[subject][section]);
            section_rightSidePanel.bregmaLevelTextField.setText("" + myProjectData.bregmaLevels[subject][section]);
            section_rightSidePanel.updateBregmaLevel();
            
            myMethods.setWaitCursor();
            generateImages();
            myMethods.setCustomCursor();
            
            middleScrollPane.getViewport().add(section_middlePanel);
            rightScrollPane.getViewport().add(section_rightSidePanel);
            repaint();
        }
        
        public void whenLeftInTree(int currentSubject, int currentSection) {
            
        }
        
        public void generateImages() {
            String fileName;
            File file;
            try {
                fileName = myMethods.getOriginalImageFileName(subject, section);
                file = new File(fileName);
                originalImage = ImageIO.read(file);
                fileName = myMethods.getOriginalImageFileName(subject, section);
                file = new File(fileName);
                adjustedImage = ImageIO.read(file);
                // Background marks are applied first and tissue marks second, to the adjusted copy
                // only. originalImage is left unmarked.
                myMethods.changePixelsInImage(adjustedImage, currentSectionData.markedAsBackground, myProjectData.addBackgroundColor);
                myMethods.changePixelsInImage(adjustedImage, currentSectionData.markedAsTissue, myProjectData.addTissueColor);
                // A fresh read of the same file, used as the canvas for the detected-area colors
                // below.
                areasImage = ImageIO.read(file);
                imageWidth = originalImage.getWidth();
                imageHeigth = originalImage.getHeight();
            } 
            catch (IOException event) {
            }   
            for (int i = 0; i < myProjectData.numberOfUDA; i++) {
                // Blank 2000x2000 image that stays in place only if the read below throws.
                UDAimages[i] = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
                try {
                    fileName = myMethods.getOriginalImageFileName(subject, section);
                    file = new File(fileName);
                    UDAimages[i] = ImageIO.read(file);
                } 
                catch (IOException event) {
                } 
            }
            // Each mask is built from the one before it. Tissue gives the largest object, then its
            // outline and a start point, then the filled inside; ventricles come from tissue and
            // inside together.
            boolean tissuePixels[][] = myMethods.getTissuePixels(areasImage);
            boolean objectPixels[][] = myMethods.newGetLargestTissueObject(tissuePixels);
            boolean outlinePixels[][] = myMethods.findOutline(objectPixels, imageWidth, imageHeigth);
            Point startPosition = myMethods.findStartPositionFromOutline(outlinePixels);
            boolean insidePixels[][] = myMethods.newFillInside(outlinePixels, startPosition);
            boolean ventriclePixels[][] = myMethods.getVentriclePixels(tissuePixels, insidePixels);
            boolean isLeft[][] = myMethods.isLeftFromArray(currentSectionData.lrDividePixels);

            WritableRaster destinationRaster = areasImage.getRaster();
            // RGB triples passed to setPixel on the areas raster.
            int[] black = {0, 0, 0};
            int[] red = {255, 0, 0};
            int[] blue = {0, 0, 255};
            int[] green = {0, 255, 0};
            for (int i = 0; i < imageWidth; i++) {
                for (int j = 0; j < imageHeigth; j++) {
                    // Tissue colors are written before ventricle colors, so a pixel flagged as
                    // both ends with the ventricle color. Left tissue is red, right tissue black,
                    // left ventricle blue and right ventricle green.
                    if ((insidePixels[i][j]) && (tissuePixels[i][j]) && (isLeft[i][j])) {
                        destinationRaster.setPixel(i, j, red);
                    }    
                    if ((insidePixels[i][j]) && (tissuePixels[i][j]) && (!isLeft[i][j])) {
                        destinationRaster.setPixel(i, j, black);
                    }  
                    if ((ventriclePixels[i][j]) && (isLeft[i][j])) {
                        destinationRaster.setPixel(i, j, blue);
                    }
                    if ((ventriclePixels[i][j]) && (!isLeft[i][j])) {
                        destinationRaster.setPixel(i, j, green);
                    }
                }
            }
            
            // Füller av alla UDA
            for (int UDAnumber = 0; UDAnumber < myProjectData.numberOfUDA; UDAnumber++) {
                myMethods.changePixelsInImage(UDAimages[UDAnumber], currentSectionData.markedAsBackground, myProjectData.addBackgroundColor);
                myMethods.changePixelsInImage(UDAimages[UDAnumber], currentSectionData.markedAsTissue, myProjectData.addTissueColor);
                // Widens the UDA line by lineWidth and paints it black on the UDA image.
                boolean UDAoutlinePixels[][] = myMethods.widenLine(currentSectionData.UDAlinePixels[UDAnumber], myProjectData.lineWidth);
                myMethods.changePixelsInImage(UDAimages[UDAnumber], UDAoutlinePixels, black);
                if (currentSectionData.haveUdaOrigin[UDAnumber]) {
                    Point UDAstartPosition = currentSectionData.udaOrigin[UDAnumber];
                    for (int i = 0; i < imageWidth; i++) {
                        // Sets every border pixel of the stored line mask to true before the fill
                        // from the origin. This writes into currentSectionData itself, so the
                        // border stays set after this call.
                        currentSectionData.UDAlinePixels[UDAnumber][i][0] = true;
                        currentSectionData.UDAlinePixels[UDAnumber][i][imageHeigth-1] = true;
                    }
                    for (int i = 0; i < imageHeigth; i++) {
                        currentSectionData.UDAlinePixels[UDAnumber][0][i] = true;
                        currentSectionData.UDAlinePixels[UDAnumber][imageWidth-1][i] = true;
                    }
                    boolean UDApixels[][] = myMethods.newFillInside(currentSectionData.UDAlinePixels[UDAnumber], UDAstartPosition);
                    boolean includeTissue = myProjectData.includeTissue[UDAnumber];
                    boolean includeBackground = myProjectData.includeBackground[UDAnumber];
                    for (int i = 0; i < imageWidth; i++) {
                        for (int j = 0; j < imageHeigth; j++) {
                            // The filled UDA region is cut back by pixel type: tissue pixels are
                            // dropped unless includeTissue is set, and non-tissue pixels unless
                            // includeBackground is set.
                            if ((tissuePixels[i][j] == true) && (includeTissue == false)) {
                                UDApixels[i][j] = false;
                            }
                            if ((tissuePixels[i][j] == false) && (includeBackground == false)) {
                                UDApixels[i][j] = false;
                            }
                        }
                    }                   
                    myMethods.changePixelsInImage(UDAimages[UDAnumber], UDApixels, green);
                }
            }
        }
        
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            int drawWidth = imageWidth * myProjectData.zoomFactor / 100;
            int drawHeigth = imageHeigth * myProjectData.zoomFactor / 100;
            FontMetrics fontMetrics = g.getFontMetrics();
            int fontHeight = fontMetrics.getHeight();
            // Three fixed rows (original, adjusted, areas) plus one per UDA. For example, 2 UDAs
            // at drawHeigth 400 gives a height of 2000.
            section_middlePanel.setPreferredSize(new Dimension(drawWidth+300, (3+myProjectData.numberOfUDA) * drawHeigth));
            
            g.drawImage(originalImage, 0, 0, drawWidth, drawHeigth, this);
            g.drawString("Original image",drawWidth+5, fontHeight);
            
            g.drawImage(adjustedImage, 0, drawHeigth, drawWidth, drawHeigth, this);
            g.drawString("Adjusted image",drawWidth+5, drawHeigth + fontHeight);
            
            g.drawImage(areasImage, 0, 2*drawHeigth, drawWidth, drawHeigth, this);
            g.drawString("Detected areas",drawWidth+5, 2*drawHeigth + fontHeight);
        
            for (int UDAnumber = 0; UDAnumber < myProjectData.numberOfUDA; UDAnumber++) {
                g.drawImage(UDAimages[UDAnumber], 0, (3+UDAnumber)*drawHeigth, drawWidth, drawHeigth, this);
                g.drawString("" + myProjectData.UDAnames[UDAnumber],drawWidth+5, (3+UDAnumber)*drawHeigth + fontHeight);
            }
            revalidate();
        }    
    }
    
    /**
     * Shows the current Bregma level of the selected section and lets it be edited and checked.
     */
    private class Section_RightSidePanel extends JPanel implements ActionListener {
        JLabel infoLabel = new JLabel("Current level");
        JLabel levelLabel = new JLabel("");
        JButton updateBregmaLevelButton;
        JTextField bregmaLevelTextField = new JTextField("", 8);
        JLabel warningLabel = new JLabel("");
        
        public Section_RightSidePanel() {
            updateBregmaLevelButton = new JButton("Update Bregma Level");
            updateBregmaLevelButton.addActionListener(this);
            bregmaLevelTextField.addActionListener(this);
            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.insets = new Insets(10,5,5,5);
            c.anchor = GridBagConstraints.PAGE_START;
            add(infoLabel, c);
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(levelLabel, c);
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(updateBregmaLevelButton, c);
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(bregmaLevelTextField, c);
            c.gridy++;
            c.weighty = 1;
            add(warningLabel, c);
        }
        /**
         * Stores the typed level, then checks that the subject's levels run strictly one way and
         * updates the continuity flags.
         */
        public void updateBregmaLevel() {
            boolean isNumber = false;
            String bregmaLevel = "";
            bregmaLevel = bregmaLevelTextField.getText();
            try {
                // On a parse failure the stored level keeps its old value and isNumber stays
                // false.
                myProjectData.bregmaLevels[section_middlePanel.subject][section_middlePanel.section] = Double.parseDouble(bregmaLevel);
                isNumber = true;
                warningLabel.setText("");
                levelLabel.setText("" + myProjectData.bregmaLevels[section_middlePanel.subject][section_middlePanel.section]);
            } 
            catch (Exception error) {
            } 
            if (!isNumber) {
                warningLabel.setForeground(Color.red);
                warningLabel.setText("Not a number");
            } 
            else {
                boolean allIncreasing = true;
                boolean allDecreasing = true;
                int subject = section_middlePanel.subject;
                int section = section_middlePanel.section;
                // Each level is compared with the next only when the next section exists. Equal
                // neighbours fail both tests, so 1.0, 0.5, 0.5 is neither increasing nor
                // decreasing and is flagged.
                for (int i = 0; i < myProjectData.numberOfLevels-1; i++) {
                    if (myProjectData.sectionExists[subject][i+1]) {
                        if (myProjectData.bregmaLevels[subject][i] >= myProjectData.bregmaLevels[subject][i+1]) {
                            allIncreasing = false;
                        }
                        if (myProjectData.bregmaLevels[subject][i] <= myProjectData.bregmaLevels[subject][i+1]) {
                            allDecreasing = false;
                        }
                    }
                }
                if ((allIncreasing == false) && (allDecreasing == false)) {
                    warningLabel.setForeground(Color.red);
                    warningLabel.setText("Values must continously increase or decrease");
                    myProjectData.continousLevels[subject] = false;
                }
                else {
                    warningLabel.setForeground(Color.red);
                    warningLabel.setText("");
                    myProjectData.continousLevels[subject] = true;
                }
            }
            // The project-wide flag is rebuilt from every subject's flag, not only from the
            // current subject.
            myProjectData.allLevelsContinous = true;
            for (int i = 0; i < myProjectData.numberOfSubjects; i++) {
                if (myProjectData.continousLevels[i] == false) {
                    myProjectData.allLevelsContinous = false;
                }
            }
            // Runs even when the entered text was not a number.
            myMethods.analyzeSubject(section_middlePanel.subject);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == updateBregmaLevelButton) {
                updateBregmaLevel();
            }
            // Enter in the text field moves focus to the upper scroll pane before updating. The
            // button click only updates.
            if (e.getSource() == bregmaLevelTextField) {
                upperScrollPane.requestFocus();
                updateBregmaLevel();
            }
        }
    }
    
    /**
     * Panel that listens to its own mouse and motion events.
     */
    private class AdjustImage_MiddlePanel extends JPanel implements MouseListener, MouseMotionListener {
        int subject = 0;
        int section = 0;
        boolean addBackground = true;
        int size = 10;
        int circleDrawSize = 10;
        int drawColor[] = {255, 255, 255};
        Cursor transparentCursor = new Cursor(Cursor.HAND_CURSOR);
        boolean cursorOverPanel = false;
        Point currentPoint = new Point(100, 100);
        int circlePosX = 100;
        int circlePosY = 100;
        int circleSize = 20;
        int cursorPosX = 100;
        int cursorPosY = 100;
        BufferedImage originalImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB); 
        BufferedImage imageToAdjust = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB); 
        BufferedImage modifiedImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB); 

        public AdjustImage_MiddlePanel() {
            this.addMouseListener(this);
            this.addMouseMotionListener(this);
            setTransparentCursor();
        }

    }

}
