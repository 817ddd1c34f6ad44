package DrariVo;
import java.awt.Point;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

/**
 * This is the main window. It owns the project data, the current section's data and the right-side
 * panels that MyMethods reads.
 */
public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener {

    // Object myProjectData is used to store data for the current project.
    ProjectData myProjectData = new ProjectData(1, 1, 1, 1);
    SectionData currentSectionData = new SectionData(1, 1);
    Section_RightSidePanel section_rightSidePanel = new Section_RightSidePanel();
    TissueDetection_RightSidePanel tissueDetection_rightSidePanel = new TissueDetection_RightSidePanel();
    Conversion_RightSidePanel conversion_rightSidePanel = new Conversion_RightSidePanel();
    AdjustImage_RightSidePanel adjustImage_rightSidePanel = new AdjustImage_RightSidePanel();
    MyMethods myMethods = new MyMethods();

    /**
     * This is an inner class, so its methods read and replace the frame's fields directly.
     * analyzeSection, pixelsInUDA and updateSectionResultsObject all share and overwrite
     * currentSectionData.
     */
    public class MyMethods {

        /**
         * Returns true if any of the six listed text fields has the focus. Every field is checked,
         * and the result is the same whichever one holds it.
         */
        public boolean textFieldIsFocusOwner() {
            boolean textFieldIsFocusOwner = false;

            // Check if the text fields listed below have the focus. If one of them has the focus,
            // this will be recognized when component.isFocusOwner is true, and the variable
            // textFieldIsFocusOwner will be set to true. Otherwise that variable will stay false.
            if (tissueDetection_rightSidePanel.colorTresholdTextField.isFocusOwner()) {
                textFieldIsFocusOwner = true;
            }
            if (tissueDetection_rightSidePanel.intensityTresholdTextField.isFocusOwner()) {
                textFieldIsFocusOwner = true;
            }
            if (conversion_rightSidePanel.distancemmTextField.isFocusOwner()) {
                textFieldIsFocusOwner = true;
            }
            if (section_rightSidePanel.bregmaLevelTextField.isFocusOwner()) {
                textFieldIsFocusOwner = true;
            }
            if (adjustImage_rightSidePanel.colorTresholdTextField.isFocusOwner()) {
                textFieldIsFocusOwner = true;
            }
            if (adjustImage_rightSidePanel.intensityTresholdTextField.isFocusOwner()) {
                textFieldIsFocusOwner = true;
            }

            return textFieldIsFocusOwner;
        }

        /**
         * Counts tissue and ventricle pixels for one section, split into left and right. It stores
         * the counts in myProjectData and stores the per-UDA counts in the section's saved data.
         */
        public void analyzeSection(int subject, int section) {

            // Build the name of the image file and read the image from the file "fileName".
            String fileName = myMethods.getOriginalImageFileName(subject, section);
            File file = new File(fileName);
            BufferedImage adjustedImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
            try {
                adjustedImage = ImageIO.read(file);
            } catch (Exception error) {
            } // if error: do nothing
            // The tissue mask is reused below for the UDA counts, so the UDA include flags are
            // judged against this same mask.
            boolean[][] tissuePixels = myMethods.getTissuePixels(adjustedImage);
            int numberOfTissuePixels = myMethods.countPixels(tissuePixels);
            boolean[][] largestObjectPixels = myMethods.newGetLargestTissueObject(tissuePixels);
            boolean[][] outlinePixels = myMethods.findOutline(largestObjectPixels, adjustedImage.getWidth(), adjustedImage.getHeight());
            Point startPosition = myMethods.findStartPositionFromOutline(outlinePixels);
            boolean[][] insidePixels = myMethods.newFillInside(outlinePixels, startPosition);
            boolean[][] ventriclePixels = myMethods.getVentriclePixels(tissuePixels, insidePixels);
            // This reads lrDividePixels from whatever currentSectionData held before this call.
            // The section is only re-read further down.
            boolean[][] isLeft = myMethods.isLeftFromArray(currentSectionData.lrDividePixels);
            // The total counted just above is replaced by this recount, so the total and its left
            // and right halves all come from the same pass below.
            numberOfTissuePixels = 0;
            int numberOfTissuePixelsLeft = 0;
            int numberOfTissuePixelsRight = 0;
            int numberOfVentriclePixels = 0;
            int numberOfVentriclePixelsLeft = 0;
            int numberOfVentriclePixelsRight = 0;
            // Arrays are indexed [x][y] over the image's width and height, so tissuePixels,
            // ventriclePixels and isLeft must be at least image-sized. Each pixel is either left
            // or not, so left plus right always equals the total for tissue and for ventricles.
            for (int i = 0; i < adjustedImage.getWidth(); i++) {
                for (int j = 0; j < adjustedImage.getHeight(); j++) {
                    if (tissuePixels[i][j]) {
                        numberOfTissuePixels++;
                    }
                    if (tissuePixels[i][j] && isLeft[i][j]) {
                        numberOfTissuePixelsLeft++;
                    }
                    if (tissuePixels[i][j] && !isLeft[i][j]) {
                        numberOfTissuePixelsRight++;
                    }
                    if (ventriclePixels[i][j]) {
                        numberOfVentriclePixels++;
                    }
                    if (ventriclePixels[i][j] && isLeft[i][j]) {
                        numberOfVentriclePixelsLeft++;
                    }
                    if (ventriclePixels[i][j] && !isLeft[i][j]) {
                        numberOfVentriclePixelsRight++;
                    }
                }
            }

            // Write the variables to the appropriate fields of myProjectData.
            myProjectData.numberOfTissuePixels[subject][section] = numberOfTissuePixels;
            myProjectData.numberOfTissuePixelsLeft[subject][section] = numberOfTissuePixelsLeft;
            myProjectData.numberOfTissuePixelsRight[subject][section] = numberOfTissuePixelsRight;
            myProjectData.numberOfVentriclePixels[subject][section] = numberOfVentriclePixels;
            myProjectData.numberOfVentriclePixelsLeft[subject][section] = numberOfVentriclePixelsLeft;
            myProjectData.numberOfVentriclePixelsRight[subject][section] = numberOfVentriclePixelsRight;

            // read the currently stored section data, complete it with the results of this analysis and save it again
            currentSectionData = myMethods.readSectionData(subject, section);

            // analyze the actual composition of user defined areas
            int[] numberOfUDApixels = new int[myProjectData.numberOfUDA];
            // currentSectionData.numberOfUdaPixels must hold at least numberOfUDA entries.
            for (int UDAcounter = 0; UDAcounter < myProjectData.numberOfUDA; UDAcounter++) {
                numberOfUDApixels[UDAcounter] = myMethods.pixelsInUDA(subject, section, UDAcounter, tissuePixels);
                currentSectionData.numberOfUdaPixels[UDAcounter] = numberOfUDApixels[UDAcounter];
            }

            // save the data again
            myMethods.saveSectionData(subject, section, currentSectionData);

        } // end of "analyzeSection"

        /**
         * Returns the pixel count of one user defined area, after dropping tissue or background
         * pixels according to that UDA's include flags.
         */
        public int pixelsInUDA(int subject, int section, int UDAnumber, boolean[][] tissue) {
            int numberOfPixels = 0;
            // check if this UDA exists. Do this using the entry in haveUdaOrigin
            if (currentSectionData.haveUdaOrigin[UDAnumber]) {
                // get the origin and linePixels of the currently handled UDA
                boolean[][] linePixels = currentSectionData.UDAlinePixels[UDAnumber];
                Point startPosition = currentSectionData.udaOrigin[UDAnumber];
                // now fill the inside of this area
                boolean[][] UDAPixels = myMethods.newFillInside(linePixels, startPosition);
                boolean includeTissue = myProjectData.includeTissue[UDAnumber];
                boolean includeBackground = myProjectData.includeBackground[UDAnumber];
                // remove tissue pixels and background pixels if they are not to be included
                for (int i = 0; i < tissue.length; i++) {
                    for (int j = 0; j < tissue[0].length; j++) {
                        if (tissue[i][j] && !includeTissue) {
                            UDAPixels[i][j] = false;
                        }
                        if (!tissue[i][j] && !includeBackground) {
                            UDAPixels[i][j] = false;
                        }
                    }
                }
                // now count the remaining pixels
                numberOfPixels = myMethods.countPixels(UDAPixels);
            }
            return numberOfPixels;
        } // end of method pixelsInUDA

        /**
         * Copies one section's stored counts into its row of both result tables. Each area is the
         * pixel count divided by conversionFactor.
         */
        public void updateSectionResultsObject(int subject, int section) {
            // this method uses an object found in myProjectData to store the individual numbers.
            // It will fill up the row of this object that belongs to the section, using "subject" and
            // "section" as the key to search the other parts.
            // The row is given by counter, which is read from currentSectionData.positionInProject.

            int counter = 0;
            // For a section that does not exist, the row is left untouched.
            if (myProjectData.sectionExists[subject][section]) {
                currentSectionData = myMethods.readSectionData(subject, section);
                // positionInProject picks the row in both result tables, so it must be below their
                // row count.
                counter = currentSectionData.positionInProject;

                // From here on, we can get everything we need from subject, section and counter.
                myProjectData.sectionResultsObject[counter][0] = myProjectData.subjectNameList[subject]; //subject name
                // The raw and rounded tables get identical values for every column except the
                // areas, which are rounded to two decimals in the rounded table only.
                myProjectData.roundedSectionResultsObject[counter][0] = myProjectData.subjectNameList[subject]; //subject name
                myProjectData.sectionResultsObject[counter][1] = myProjectData.sectionName[subject][section]; //section name
                myProjectData.roundedSectionResultsObject[counter][1] = myProjectData.sectionName[subject][section]; //section name
                myProjectData.sectionResultsObject[counter][2] = myProjectData.bregmaLevels[subject][section]; //bregma level
                myProjectData.roundedSectionResultsObject[counter][2] = myProjectData.bregmaLevels[subject][section]; //bregma level
                myProjectData.sectionResultsObject[counter][3] = myProjectData.numberOfTissuePixels[subject][section]; //tissue pixels
                myProjectData.roundedSectionResultsObject[counter][3] = myProjectData.numberOfTissuePixels[subject][section]; //tissue pixels
                double tempDouble = myProjectData.numberOfTissuePixels[subject][section] / myProjectData.conversionFactor;
                myProjectData.sectionResultsObject[counter][4] = tempDouble; //tissue area
                // This rounds to two decimals. For example, 1234.5678 becomes 123456.78, then
                // 123457, then 1234.57. Dividing by 100.0 rather than 100 matters because
                // Math.round returns a long.
                tempDouble = Math.round(100 * tempDouble) / 100.0;
                myProjectData.roundedSectionResultsObject[counter][4] = tempDouble; //tissue area
                myProjectData.sectionResultsObject[counter][5] = myProjectData.numberOfTissuePixelsLeft[subject][section]; //tissue pixels left
                myProjectData.roundedSectionResultsObject[counter][5] = myProjectData.numberOfTissuePixelsLeft[subject][section]; //tissue pixels left
                tempDouble = myProjectData.numberOfTissuePixelsLeft[subject][section] / myProjectData.conversionFactor;
                myProjectData.sectionResultsObject[counter][6] = tempDouble; //tissue area left
                tempDouble = Math.round(100 * tempDouble) / 100.0;
                myProjectData.roundedSectionResultsObject[counter][6] = tempDouble; //tissue area left
                myProjectData.sectionResultsObject[counter][7] = myProjectData.numberOfTissuePixelsRight[subject][section]; //tissue pixels right
                myProjectData.roundedSectionResultsObject[counter][7] = myProjectData.numberOfTissuePixelsRight[subject][section]; //tissue pixels right
                tempDouble = myProjectData.numberOfTissuePixelsRight[subject][section] / myProjectData.conversionFactor;
                myProjectData.sectionResultsObject[counter][8] = tempDouble; //tissue area right
                tempDouble = Math.round(100 * tempDouble) / 100.0;
                myProjectData.roundedSectionResultsObject[counter][8] = tempDouble; //tissue area right
                myProjectData.sectionResultsObject[counter][9] = myProjectData.numberOfVentriclePixels[subject][section]; //ventricle pixels
                myProjectData.roundedSectionResultsObject[counter][9] = myProjectData.numberOfVentriclePixels[subject][section]; //ventricle pixels
                tempDouble = myProjectData.numberOfVentriclePixels[subject][section] / myProjectData.conversionFactor;
                myProjectData.sectionResultsObject[counter][10] = tempDouble; //ventricle area
                tempDouble = Math.round(100 * tempDouble) / 100.0;
                myProjectData.roundedSectionResultsObject[counter][10] = tempDouble; //ventricle area
                myProjectData.sectionResultsObject[counter][11] = myProjectData.numberOfVentriclePixelsLeft[subject][section]; //ventricle pixels left
                myProjectData.roundedSectionResultsObject[counter][11] = myProjectData.numberOfVentriclePixelsLeft[subject][section]; //ventricle pixels left
                tempDouble = myProjectData.numberOfVentriclePixelsLeft[subject][section] / myProjectData.conversionFactor;
                myProjectData.sectionResultsObject[counter][12] = tempDouble; //ventricle area left
                tempDouble = Math.round(100 * tempDouble) / 100.0;
                myProjectData.roundedSectionResultsObject[counter][12] = tempDouble; //ventricle area left
                myProjectData.sectionResultsObject[counter][13] = myProjectData.numberOfVentriclePixelsRight[subject][section]; //ventricle pixels right
                myProjectData.roundedSectionResultsObject[counter][13] = myProjectData.numberOfVentriclePixelsRight[subject][section]; //ventricle pixels right
                tempDouble = myProjectData.numberOfVentriclePixelsRight[subject][section] / myProjectData.conversionFactor;
                myProjectData.sectionResultsObject[counter][14] = tempDouble; //ventricle area right
                tempDouble = Math.round(100 * tempDouble) / 100.0;
                myProjectData.roundedSectionResultsObject[counter][14] = tempDouble; //ventricle area right

                // Pixel count and area of each user defined area:
                for (int k = 0; k < myProjectData.numberOfUDA; k++) {
                    // Each UDA takes two columns after the fixed 15: its pixel count, then its
                    // area. For example, k = 0 uses columns 15 and 16, and k = 2 uses 19 and 20.
                    // Rows need at least 15 + 2 * numberOfUDA columns.
                    myProjectData.sectionResultsObject[counter][15 + 2 * k] = currentSectionData.numberOfUdaPixels[k];
                    myProjectData.roundedSectionResultsObject[counter][15 + 2 * k] = currentSectionData.numberOfUdaPixels[k];
                    tempDouble = currentSectionData.numberOfUdaPixels[k] / myProjectData.conversionFactor;
                    myProjectData.sectionResultsObject[counter][16 + 2 * k] = tempDouble;
                    tempDouble = Math.round(tempDouble * 100.0) / 100.0;
                    myProjectData.roundedSectionResultsObject[counter][16 + 2 * k] = tempDouble;
                }

            } // end of if(myProjectData.sectionExists)

        } // end of method updateSectionResultsObject
    }
}
