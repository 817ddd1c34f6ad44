package DrariVo;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener{
    /**
     * Static, so every instance of this frame shares the two scroll panes.
     */
    static JScrollPane middleScrollPane    = new JScrollPane();
    static JScrollPane rightScrollPane    = new JScrollPane();

    ProjectData myProjectData = new ProjectData(1,1,1,1);
    SectionData currentSectionData = new SectionData(1,1);
    AdjustImage_MiddlePanel adjustImage_middlePanel = new AdjustImage_MiddlePanel();
    AdjustImage_RightSidePanel adjustImage_rightSidePanel = new AdjustImage_RightSidePanel();

    MyMethods myMethods = new MyMethods();

    //*****************************************************************************************************************************************************************************
    //
    //
    // Middle panel
    //
    //
    private class AdjustImage_MiddlePanel
            extends JPanel
            implements MouseListener,MouseMotionListener {

        int subject                     = 0;
        int section                     = 0;
        /**
         * Chooses whether the brush marks background (true) or tissue (false).
         */
        boolean addBackground         = true;
        /**
         * Brush radius in image pixels; it does not change with zoom.
         */
        int size                     = 10;
        int circleDrawSize             = 10;

        Cursor transparentCursor    = new Cursor(Cursor.HAND_CURSOR);
        boolean cursorOverPanel = false;
        Point currentPoint = new Point(100, 100);
        int circlePosX = 100;
        int circlePosY = 100;
        int circleSize = 20;
        int cursorPosX = 100;
        int cursorPosY = 100;

        /**
         * Placeholder images, used until a section is loaded.
         */
        BufferedImage originalImage    = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);
        BufferedImage imageToAdjust    = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);
        BufferedImage modifiedImage    = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);

        //*****************************************************************************************************************************************************************************
        public void mouseClicked(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                int imageWidth = originalImage.getWidth();
                int imageHeight = originalImage.getHeight();
                // zoomFactor is a percentage. It must be large enough that drawWidth and
                // drawHeight are not zero, or the integer divisions below throw
                // ArithmeticException.
                int drawWidth = (imageWidth * myProjectData.zoomFactor / 100);
                int drawHeight = (imageHeight * myProjectData.zoomFactor / 100);

                currentPoint = e.getPoint();
                // The panel stacks three images, each drawHeight tall. Subtracting drawHeight maps
                // the click onto the second image, and the result is then scaled back to image
                // pixels. Example: at zoom 50 an image height of 2000 gives drawHeight 1000; a
                // click at y 1300 becomes 300, then 300 * 2000 / 1000 = 600.
                currentPoint.y = currentPoint.y - drawHeight;
                currentPoint.y = (currentPoint.y * imageHeight / drawHeight);
                currentPoint.x = (currentPoint.x * imageWidth / drawWidth);
                if ((currentPoint.x < imageWidth) && (currentPoint.x > -1) && (currentPoint.y < imageHeight) && (currentPoint.y > -1))
                    newDrawPoint(currentPoint);

                currentPoint = e.getPoint();
                // Same mapping for the third image, offset by two heights. The click is tried
                // against both images, and the range check drops any mapping that lands outside
                // the image.
                currentPoint.y = currentPoint.y - (2 * drawHeight);
                currentPoint.y = (currentPoint.y * imageHeight / drawHeight);
                currentPoint.x = (currentPoint.x * imageWidth / drawWidth);
                if ((currentPoint.x < imageWidth) && (currentPoint.x > -1) && (currentPoint.y < imageHeight) && (currentPoint.y > -1))
                    newDrawPoint(currentPoint);

                repaint();

                currentPoint = e.getPoint();
                cursorPosX = currentPoint.x;
                cursorPosY = currentPoint.y;
                // The outline radius follows the zoom so it matches the brush, which works in
                // image pixels. Size 10 at zoom 200 gives radius 20: a 40-pixel box whose corner
                // sits 20 pixels up and left of the cursor.
                circleDrawSize = size * myProjectData.zoomFactor / 100;
                circlePosX = cursorPosX - circleDrawSize;
                circlePosY = cursorPosY - circleDrawSize;
                circleSize = circleDrawSize * 2;
            }

            if (e.getButton() == MouseEvent.BUTTON3) {
                // A right click rebuilds the adjusted and result images from the current marks.
                adjustImage_middlePanel.generateAdjustedImage();
                adjustImage_middlePanel.generateResultImage();
                adjustImage_middlePanel.repaint();
            }
        }

        //*****************************************************************************************************************************************************************************
        public void mouseDragged(MouseEvent e) {
            // Same two-band mapping as a left click, so dragging paints a continuous stroke.
            currentPoint = e.getPoint();
            int imageWidth = originalImage.getWidth();
            int imageHeight = originalImage.getHeight();
            int drawWidth = (imageWidth * myProjectData.zoomFactor / 100);
            int drawHeight = (imageHeight * myProjectData.zoomFactor / 100);
            currentPoint.y = currentPoint.y - drawHeight;
            currentPoint.y = (currentPoint.y * imageHeight / drawHeight);
            currentPoint.x = (currentPoint.x * imageWidth / drawWidth);
            if ((currentPoint.x < imageWidth) && (currentPoint.x > -1) && (currentPoint.y < imageHeight) && (currentPoint.y > -1))
                newDrawPoint(currentPoint);

            currentPoint = e.getPoint();
            currentPoint.y = currentPoint.y - ( 2 * drawHeight);
            currentPoint.y = (currentPoint.y * imageHeight / drawHeight);
            currentPoint.x = (currentPoint.x * imageWidth / drawWidth);
            if ((currentPoint.x < imageWidth) && (currentPoint.x > -1) && (currentPoint.y < imageHeight) && (currentPoint.y > -1))
                newDrawPoint(currentPoint);

            repaint();

            currentPoint = e.getPoint();
            cursorPosX = currentPoint.x;
            cursorPosY = currentPoint.y;
            circleDrawSize = size * myProjectData.zoomFactor / 100;
            circlePosX = cursorPosX - circleDrawSize;
            circlePosY = cursorPosY - circleDrawSize;
            circleSize = circleDrawSize * 2;
        }

        //*****************************************************************************************************************************************************************************
        public void mouseMoved(MouseEvent e) {
            int thisPixel[] = new int[3];
            int imageWidth = originalImage.getWidth();
            int imageHeight = originalImage.getHeight();
            int drawWidth = (imageWidth * myProjectData.zoomFactor / 100);
            int drawHeight = (imageHeight * myProjectData.zoomFactor / 100);
            Point cursorPosition = e.getPoint();
            Point imagePosition = new Point();

            // Labels, cursor and flag are reset first. Each band test below overwrites them only
            // while the cursor is over that image, so gaps, the area to the right and the area
            // below all show "---".
            middleScrollPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            cursorOverPanel = false;
            adjustImage_rightSidePanel.redValue.setText("Red: ---");
            adjustImage_rightSidePanel.greenValue.setText("Green: ---");
            adjustImage_rightSidePanel.blueValue.setText("Blue: ---");
            adjustImage_rightSidePanel.colorValueLabel.setText("Color: ---");
            adjustImage_rightSidePanel.intensityValueLabel.setText("Intensity: ---");
            adjustImage_rightSidePanel.resultLabel.setText("Pixel is: ---");

            //display color values of pixel under mouse cursor
            if ((cursorPosition.y < drawHeight) && (cursorPosition.x < drawWidth)) {
                // Converts screen to image pixels: at zoom 200, a cursor x of 350 reads image
                // column 175.
                imagePosition.x = cursorPosition.x * 100 / myProjectData.zoomFactor;
                imagePosition.y = cursorPosition.y;
                imagePosition.y = imagePosition.y * 100 / myProjectData.zoomFactor;
                WritableRaster raster = originalImage.getRaster();
                thisPixel = raster.getPixel(imagePosition.x, imagePosition.y, thisPixel);

                adjustImage_rightSidePanel.redValue.setText("Red: " + thisPixel[0]);
                adjustImage_rightSidePanel.greenValue.setText("Green: " + thisPixel[1]);
                adjustImage_rightSidePanel.blueValue.setText("Blue: " + thisPixel[2]);
                // Color is (R+B)/(R+G+B) as a percentage rounded to one decimal. R 120, G 60, B 20
                // gives 140/200 = 0.7, shown as 70.0. A black pixel gives 0/0, which shows NaN.
                // Intensity is the plain channel sum, 0 to 765 for 8-bit channels.
                int tempInt1 = thisPixel[0] + thisPixel[2];
                int tempInt2 = thisPixel[0] + thisPixel[1] + thisPixel[2];
                double tempDouble = (double) tempInt1 / tempInt2;
                tempDouble = tempDouble * 1000;
                tempDouble = Math.round(tempDouble);
                tempDouble = tempDouble / 10;
                adjustImage_rightSidePanel.colorValueLabel.setText("Color: " + tempDouble);
                adjustImage_rightSidePanel.intensityValueLabel.setText("Intensity: " + tempInt2);
                if (myMethods.pixelIsTissue(thisPixel)) {
                    adjustImage_rightSidePanel.resultLabel.setText("Pixel is: Tissue");
                }
                else {
                    adjustImage_rightSidePanel.resultLabel.setText("Pixel is: Background");
                }
                adjustImage_rightSidePanel.repaint();
            }
            // Because the test is strict >, the rows at exactly drawHeight and 2*drawHeight belong
            // to no band.
            if ((cursorPosition.y > (drawHeight)) && (cursorPosition.y < (2 * drawHeight)) && (cursorPosition.x < drawWidth)) {
                middleScrollPane.setCursor(transparentCursor);
                cursorOverPanel = true;
                imagePosition.x = cursorPosition.x * 100 / myProjectData.zoomFactor;
                imagePosition.y = cursorPosition.y - drawHeight;
                imagePosition.y = imagePosition.y * 100 / myProjectData.zoomFactor;
                WritableRaster raster = originalImage.getRaster();
                thisPixel = raster.getPixel(imagePosition.x, imagePosition.y, thisPixel);

                adjustImage_rightSidePanel.redValue.setText("Red: " + thisPixel[0]);
                adjustImage_rightSidePanel.greenValue.setText("Green: " + thisPixel[1]);
                adjustImage_rightSidePanel.blueValue.setText("Blue: " + thisPixel[2]);
                int tempInt1 = thisPixel[0] + thisPixel[2];
                int tempInt2 = thisPixel[0] + thisPixel[1] + thisPixel[2];
                double tempDouble = (double) tempInt1 / tempInt2;
                tempDouble = tempDouble * 1000;
                tempDouble = Math.round(tempDouble);
                tempDouble = tempDouble / 10;
                adjustImage_rightSidePanel.colorValueLabel.setText("Color: " + tempDouble);
                adjustImage_rightSidePanel.intensityValueLabel.setText("Intensity: " + tempInt2);
                if (myMethods.pixelIsTissue(thisPixel)) {
                    adjustImage_rightSidePanel.resultLabel.setText("Pixel is: Tissue");
                }
                else {
                    adjustImage_rightSidePanel.resultLabel.setText("Pixel is: Background");
                }
                adjustImage_rightSidePanel.repaint();
            }
            if ((cursorPosition.y > (2 * drawHeight)) && (cursorPosition.y < (3 * drawHeight)) && (cursorPosition.x < drawWidth)) {
                middleScrollPane.setCursor(transparentCursor);
                cursorOverPanel = true;
                imagePosition.x = cursorPosition.x * 100 / myProjectData.zoomFactor;
                imagePosition.y = cursorPosition.y - (2*drawHeight);
                imagePosition.y = imagePosition.y * 100 / myProjectData.zoomFactor;
                WritableRaster raster = originalImage.getRaster();
                thisPixel = raster.getPixel(imagePosition.x, imagePosition.y, thisPixel);

                adjustImage_rightSidePanel.redValue.setText("Red: " + thisPixel[0]);
                adjustImage_rightSidePanel.greenValue.setText("Green: " + thisPixel[1]);
                adjustImage_rightSidePanel.blueValue.setText("Blue: " + thisPixel[2]);
                int tempInt1 = thisPixel[0] + thisPixel[2];
                int tempInt2 = thisPixel[0] + thisPixel[1] + thisPixel[2];
                double tempDouble = (double) tempInt1 / tempInt2;
                tempDouble = tempDouble * 1000;
                tempDouble = Math.round(tempDouble);
                tempDouble = tempDouble / 10;
                adjustImage_rightSidePanel.colorValueLabel.setText("Color: " + tempDouble);
                adjustImage_rightSidePanel.intensityValueLabel.setText("Intensity: " + tempInt2);
                if (myMethods.pixelIsTissue(thisPixel)) {
                    adjustImage_rightSidePanel.resultLabel.setText("Pixel is: Tissue");
                }
                else {
                    adjustImage_rightSidePanel.resultLabel.setText("Pixel is: Background");
                }
                adjustImage_rightSidePanel.repaint();
            }

            // Outline geometry is updated on every move, including outside the images, so it keeps
            // tracking the cursor.
            currentPoint = e.getPoint();
            cursorPosX = currentPoint.x;
            cursorPosY = currentPoint.y;
            circleDrawSize = size * myProjectData.zoomFactor / 100;
            circlePosX = cursorPosX - circleDrawSize;
            circlePosY = cursorPosY - circleDrawSize;
            circleSize = circleDrawSize * 2;

            adjustImage_rightSidePanel.repaint();
        }

        //*****************************************************************************************************************************************************************************
        public void mouseEntered(MouseEvent e) {
            // Set on entry, but the next move over the first band or a gap clears it again.
            cursorOverPanel = true;
        }

        //*****************************************************************************************************************************************************************************
        public void mouseExited(MouseEvent e) {
            cursorOverPanel = false;
            adjustImage_rightSidePanel.redValue.setText("Red: ---");
            adjustImage_rightSidePanel.greenValue.setText("Green: ---");
            adjustImage_rightSidePanel.blueValue.setText("Blue: ---");
            adjustImage_rightSidePanel.colorValueLabel.setText("Color: ---");
            adjustImage_rightSidePanel.intensityValueLabel.setText("Intensity: ---");
            adjustImage_rightSidePanel.resultLabel.setText("Pixel is: ---");
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        //*****************************************************************************************************************************************************************************
        public void whenClickedInTree(int currentSubject, int currentSection) {
            // The wait cursor covers the whole load, and setCustomCursor at the end replaces it.
            // If any step throws, the wait cursor stays.
            myMethods.setWaitCursor();
            subject = currentSubject;
            section = currentSection;
            // The section's data is read before the text fields are updated and the images
            // generated.
            currentSectionData = myMethods.readSectionData(subject, section);
            adjustImage_rightSidePanel.updateTextFields();
            adjustImage_rightSidePanel.colorWarningLabel.setText("");
            adjustImage_rightSidePanel.intensityWarningLabel.setText("");
            generateOriginalImage();
            generateAdjustedImage();
            generateResultImage();
            // The shared scroll panes get this panel and the right-side panel added every time a
            // section is chosen.
            middleScrollPane.getViewport().add(adjustImage_middlePanel);
            rightScrollPane.getViewport().add(adjustImage_rightSidePanel);
            // The height holds three stacked images plus a 300-pixel margin. It is measured in
            // unzoomed image pixels.
            adjustImage_middlePanel.setPreferredSize(new Dimension(originalImage.getWidth(), originalImage.getHeight() * 3 + 300));
            myMethods.setCustomCursor();
        }

        //*****************************************************************************************************************************************************************************
        public void whenLeftInTree() {
            myMethods.setWaitCursor();
            // Edits are saved before any analysis call. Results are then updated in order:
            // section, then section results, then subject.
            myMethods.saveSectionData(subject, section, currentSectionData);
            myMethods.analyzeSection(subject,section);
            myMethods.updateSectionResultsObject(subject,section);
            myMethods.analyzeSubject(subject);
            myMethods.setCustomCursor();
        }

        //*****************************************************************************************************************************************************************************
        public void newDrawPoint(Point newPoint) {
            WritableRaster adjustRaster = imageToAdjust.getRaster();
            WritableRaster resultRaster = modifiedImage.getRaster();

            // Paints a filled disc of radius size in image pixels. Each (i, j) in one quadrant is
            // mirrored into all four, and the strict < keeps only points closer than size. With
            // size 10 this covers offsets -9 to +9, a 19-pixel span. Pixels on the axes are
            // written more than once with the same value.
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    if (Math.sqrt(i * i + j * j) < size) {
                        // Each quadrant has its own try. A write that falls off the edge of the
                        // mark arrays or the rasters skips only that one pixel, so the rest of the
                        // disc near a border still gets painted.
                        try {
                            // A brushed pixel ends up set in exactly one of the two mark arrays.
                            // Both images are painted with the marker colour right away, so the
                            // edit shows without rebuilding them.
                            if (addBackground) {
                                currentSectionData.markedAsBackground[newPoint.x - i][newPoint.y - j] = true;
                                currentSectionData.markedAsTissue[newPoint.x - i][newPoint.y - j] = false;
                                adjustRaster.setPixel(newPoint.x - i, newPoint.y - j, myProjectData.addBackgroundColor);
                                resultRaster.setPixel(newPoint.x - i, newPoint.y - j, myProjectData.addBackgroundColor);
                            }
                            else {
                                currentSectionData.markedAsBackground[newPoint.x - i][newPoint.y - j] = false;
                                currentSectionData.markedAsTissue[newPoint.x - i][newPoint.y - j] = true;
                                adjustRaster.setPixel(newPoint.x - i, newPoint.y - j, myProjectData.addTissueColor);
                                resultRaster.setPixel(newPoint.x - i, newPoint.y - j, myProjectData.addTissueColor);
                            }
                        }
                        catch (Exception ex) {
                        }
                        try {
                            if (addBackground) {
                                currentSectionData.markedAsBackground[newPoint.x - i][newPoint.y + j] = true;
                                currentSectionData.markedAsTissue[newPoint.x - i][newPoint.y + j] = false;
                                adjustRaster.setPixel(newPoint.x - i, newPoint.y + j, myProjectData.addBackgroundColor);
                                resultRaster.setPixel(newPoint.x - i, newPoint.y + j, myProjectData.addBackgroundColor);
                            }
                            else {
                                currentSectionData.markedAsBackground[newPoint.x - i][newPoint.y + j] = false;
                                currentSectionData.markedAsTissue[newPoint.x - i][newPoint.y + j] = true;
                                adjustRaster.setPixel(newPoint.x - i, newPoint.y + j, myProjectData.addTissueColor);
                                resultRaster.setPixel(newPoint.x - i, newPoint.y + j, myProjectData.addTissueColor);
                            }
                        }
                        catch (Exception ex) {
                        }
                        try {
                            if (addBackground) {
                                currentSectionData.markedAsBackground[newPoint.x + i][newPoint.y - j] = true;
                                currentSectionData.markedAsTissue[newPoint.x + i][newPoint.y - j] = false;
                                adjustRaster.setPixel(newPoint.x + i, newPoint.y - j, myProjectData.addBackgroundColor);
                                resultRaster.setPixel(newPoint.x + i, newPoint.y - j, myProjectData.addBackgroundColor);
                            }
                            else {
                                currentSectionData.markedAsBackground[newPoint.x + i][newPoint.y - j] = false;
                                currentSectionData.markedAsTissue[newPoint.x + i][newPoint.y - j] = true;
                                adjustRaster.setPixel(newPoint.x + i, newPoint.y - j, myProjectData.addTissueColor);
                                resultRaster.setPixel(newPoint.x + i, newPoint.y - j, myProjectData.addTissueColor);
                            }
                        }
                        catch (Exception ex) {
                        }
                        try {
                            if (addBackground) {
                                currentSectionData.markedAsBackground[newPoint.x + i][newPoint.y + j] = true;
                                currentSectionData.markedAsTissue[newPoint.x + i][newPoint.y + j] = false;
                                adjustRaster.setPixel(newPoint.x + i, newPoint.y + j, myProjectData.addBackgroundColor);
                                resultRaster.setPixel(newPoint.x + i, newPoint.y + j, myProjectData.addBackgroundColor);
                            }
                            else {
                                currentSectionData.markedAsBackground[newPoint.x + i][newPoint.y + j] = false;
                                currentSectionData.markedAsTissue[newPoint.x + i][newPoint.y + j] = true;
                                adjustRaster.setPixel(newPoint.x + i, newPoint.y + j, myProjectData.addTissueColor);
                                resultRaster.setPixel(newPoint.x + i, newPoint.y + j, myProjectData.addTissueColor);
                            }
                        }
                        catch (Exception ex) {
                        }

                    }
                }
            }
        }

    }

}
