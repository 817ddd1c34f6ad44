package DrariVo;
import java.awt.Point;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.tree.TreePath;

public class LesionVolume43_Version1p0_2
    extends JFrame implements WindowListener{

  ProjectData myProjectData = new ProjectData(1,1,1,1);

  TreePanel treePanel = new TreePanel(1, 1, 1);

  MyMethods myMethods = new MyMethods();

  CreateProjectDialog1 createProjectDialog1 = new CreateProjectDialog1();

/**
 * As a non-static inner class, its methods use the enclosing frame's myProjectData, treePanel and
 * createProjectDialog1, so each instance belongs to one frame.
 */
public class MyMethods{

/*CountPixels*/
  /**Count the number of pixels that are marked as true in the
   * inputArray. inputArray is a two dimensional boolean array.
   */
  public int countPixels(boolean[][] inputArray){
    int numberOfPixels = 0;

    // Every row is assumed to have the length of inputArray[0]. An empty outer array returns 0
    // without reading inputArray[0].
    for(int i = 0; i < inputArray.length; i++){
      for(int j = 0; j < inputArray[0].length; j++){
        if(inputArray[i][j]){
          numberOfPixels++;
        }
      }
    }
    return numberOfPixels;
  }

  /**Sets the color of every pixel in the image that is marked as true
   * in outlinePixels.
   */
  public void changePixelsInImage(BufferedImage image, boolean[][] outlinePixels, int[]color) {
    WritableRaster raster = image.getRaster();
    // outlinePixels is indexed [x][y] and must cover the full image width and height. color needs
    // a value for each band of the raster.
    for (int i = 0; i < image.getWidth(); i++) {
      for (int j = 0; j < image.getHeight(); j++) {
        if (outlinePixels[i][j]) {
          raster.setPixel(i, j, color);
        }
      }
    }
  }

  /**Get array of true or false values for all pixels in image. True
   * if the pixel is to the left of the first true pixel in its row of
   * lineArray and false if not.
   */
  public boolean[][] isLeftFromArray(boolean[][] lineArray) {
    // lineArray is indexed [x][y], so the outer index runs across a row and the inner one picks
    // the row. lineArray[0] is read, so there must be at least one column.
    boolean[][] isLeft = new boolean[lineArray.length][lineArray[0].length];
    for (int i = 0; i < lineArray.length; i++) {
      for (int j = 0; j < lineArray[0].length; j++) {
        isLeft[i][j] = false;
      }
    }
    // Within each row, pixels before the first true pixel are true, and the divider pixel itself
    // and everything after it are false. A row with no true pixel is all true. For example, a row
    // whose first true pixel is at x = 3 gives true for x = 0 to 2.
    for (int j = 0; j < lineArray[0].length; j++) {
      boolean foundDivider = false;
      for (int i = 0; i < lineArray.length; i++) {
        if (lineArray[i][j]) {
          foundDivider = true;
        }
        if (!foundDivider) {
          isLeft[i][j] = true;
        }
        else {
          isLeft[i][j] = false;
        }
      }
    }
    return isLeft;
  }

  public String getOriginalImageFileName(int subjectNumber, int sectionNumber){
    String projectLocation = myProjectData.projectLocation;
    Integer subjectInteger = new Integer(subjectNumber);
    String subjectNumberString = subjectInteger.toString();
    Integer sectionInteger = new Integer(sectionNumber);
    String sectionNumberString = sectionInteger.toString();
    // For subject 2, section 5 this gives projectLocation + "/2.5.OriginalImage".
    String imageFileName = new String(subjectNumberString + "." + sectionNumberString + ".OriginalImage");
    imageFileName = projectLocation + "/" + imageFileName;
    return imageFileName;
  }

  public String getSectionDataFileName(int subjectNumber, int sectionNumber){
    String projectLocation = myProjectData.projectLocation;
    Integer subjectInteger = new Integer(subjectNumber);
    String subjectNumberString = subjectInteger.toString();
    Integer sectionInteger = new Integer(sectionNumber);
    String sectionNumberString = sectionInteger.toString();
    // Same pattern as the original image name, e.g. projectLocation + "/2.5.SectionData" for
    // subject 2, section 5.
    String fileName = new String(subjectNumberString + "." + sectionNumberString + ".SectionData");
    fileName = projectLocation + "/" + fileName;
    return fileName;
  }

  public void saveSectionData(int subjectNumber, int sectionNumber,
                              SectionData dataToSave){
    // myMethods is the enclosing frame's instance; either instance builds the name from the same
    // myProjectData.
    String saveFileName =
        myMethods.getSectionDataFileName(subjectNumber, sectionNumber);
    File saveObjectFile = new File(saveFileName);
    FileOutputStream fos = null;
    ObjectOutputStream out = null;
    try {
      // Failures are only printed to standard output, so the caller is not told whether the file
      // was written.
      fos = new FileOutputStream(saveObjectFile);
      out = new ObjectOutputStream(fos);
      out.writeObject(dataToSave);
      out.close();
    }
    catch (FileNotFoundException er) {
      System.out.println(er.toString());
    }
    catch (IOException ex) {
      System.out.println(ex.toString());
    }
  }

  public SectionData readSectionData(int subjectNumber, int sectionNumber){
    // This empty section, sized to the project image, is what callers get back when the file is
    // missing or cannot be read.
    SectionData newSectionData =
    		new SectionData(myProjectData.imageWidth, myProjectData.imageHeight);
    String fileName =
        myMethods.getSectionDataFileName(subjectNumber, sectionNumber);
    File file = new File(fileName);
    FileInputStream fis = null;
    ObjectInputStream in = null;
    try {
      fis = new FileInputStream(file);
      in = new ObjectInputStream(fis);
      newSectionData = (SectionData) in.readObject();
      in.close();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    catch (ClassNotFoundException ex) {}
    return newSectionData;
  }

  /**Save the project data to the project location.
   */
  public void saveProjectData() {
    //Select the root row and then the current path again
    TreePath selectionPath = treePanel.tree.getSelectionPath();
    // Moving the selection to the root row and back makes the tree fire selection events, so
    // selection listeners run before myProjectData is written. If nothing was selected, the second
    // call leaves the selection empty.
    treePanel.tree.setSelectionRow(0);
    treePanel.tree.setSelectionPath(selectionPath);

    // Written as projectLocation + "/ProjectData.ser". Any failure to open or write the file is
    // ignored without notice.
    String saveFileName = myProjectData.projectLocation;
    saveFileName = saveFileName + "/ProjectData.ser";
    File saveObjectFile = new File(saveFileName);
    FileOutputStream fos = null;
    ObjectOutputStream out = null;
    try {
      fos = new FileOutputStream(saveObjectFile);
      out = new ObjectOutputStream(fos);
      out.writeObject(myProjectData);
      out.close();
    }
    catch(FileNotFoundException er) {
    }
    catch(IOException ex) {
    }
  }


  public boolean[][] widenLine(boolean[][] linePixels, int lineWidth) {
    // Results go to a new array, so linePixels is not changed.
    boolean[][] newLine = new boolean[linePixels.length][linePixels[0].length];
    for (int i = 0; i < linePixels.length; i++) {
      for (int j = 0; j < linePixels[0].length; j++) {
        if (linePixels[i][j]) {
          // Marks a square of side 2 * lineWidth + 1 around each true pixel, so lineWidth 1 gives
          // a 3 by 3 block. Indexes off the array throw and are skipped by the empty catch, which
          // clips the block at the border. lineWidth 0 copies the line, and a negative value
          // yields an all-false array.
          for (int x = -lineWidth; x < (lineWidth + 1); x++) {
            for (int y = -lineWidth; y < (lineWidth + 1); y++) {
              try {
                newLine[i + x][j + y] = true;
              }
              catch (Exception errror) {
              }
            }
          }
        }
      }
    }
    return newLine;
  }

  /*Methods to get text for the help text panel*/

  public String getHelpTextChoseProjectFolder(){

    String helpText = new String("LOCATE SOURCE IMAGES\n\n" + 
        "When you click the \u201dSelect project folder\u201d button you will be\n" +
        " asked to locate the folder containing your source images. \n" + 
        "The image files from each subject have to be located in a \n" + 
        "folder (subject folder). All the subject folders have to be \n" + 
        "placed in the same folder (project folder). When you locate \n" + 
        "the project folder the program will scan for usable image \n" + 
        "files and present the number of subject and sections. Any files \n" +  
        "the program can\u2019t open as images are ignored. All images have \n" + 
        "to be of the same size and the program makes sure they are. \n" + 
        "The folder names will be used as subject names and the image \n" + 
        "file names as section names in the project.\n\n" +
        "IMPORTANT: The images for subject have to be named in strict \n" + 
        "alphabetical order, otherwise they will be placed in the wrong \n" + 
        "position. Especially note that Section12 will appear before \n" + 
        "Section2, to avoid this problem change the name to Section02.");

    return helpText;
  }

  public String getHelpTextChoseSaveFolder(){

    String helpText = new String("CHOOSE WHERE TO SAVE PROJECT\n\n" + 
        "You have to locate a folder where the project data should be \n" + 
        "saved (save folder). Three files will be created for each \n" + 
        "section, one that holds the original image, one that holds any \n" + 
        "modifications done to the image and one file which stores data \n" + 
        "about the section. The program checks that the folder is empty \n" + 
        "before proceeding to make sure that no files are overwritten \n" + 
        "and to avoid mixing up project files with other files. The save \n" + 
        "folder will require approximately twice the size of the original \n" + 
        "images and 1MB for each user defined area in each section.");

    return helpText;
  }

  public String getHelpTextChoseConversionImage(){

    String helpText = new String("CHOOSE CONVERSION IMAGE\n\n" + 
        "The conversion image is used to convert pixels to mm. This image \n" + 
        "has to be acquired using the same microscope settings as the \n" + 
        "section images and contain something of a known size, preferably \n" + 
        "a scale bar. If the microscope can\u2019t include scale bars an image \n" + 
        "of a grid or some other object of known size will work as well. \n" +
        "The program will check to make sure that it is a readable image \n" + 
        "file of the same size as the section images.\n\n" + 
        "ENTER CONVERSION VALUES\n" +
        "Once a project has been created the conversion panel is used \n" + 
        "to determine the number of pixels per square millimeter. The \n" + 
        "number of pixels is entered by drawing a line in the image, \n" + 
        "left click for the start point and right click for the end point. \n" + 
        "The program will calculate the distance between the points in \n" + 
        "pixels. Enter this distance in millimeters in the text box on \n" + 
        "the right side panel. Press the update conversion button when \n" + 
        "the distance is both pixels and millimeters has been entered. \n" + 
        "The program will now recalculate all areas and volumes using \n" + 
        "these settings and the number of pixels per square millimeter \n" + 
        "is reported.");

    return helpText;
  }  

  public String getHelpTextBregmaLevels(){

    String helpText = new String("ENTER LEVELS\n\n" + 
        "A level has to be assigned to each section to allow the calculation \n" + 
        "of volumes. The program will check for the highest number of \n" + 
        "sections in a subject and you will be prompted to enter that \n" + 
        "many numbers. If your sections are equally spaced you can enter \n" + 
        "the first level and the distance between them and use the \n" + 
        "Calculate levels-button. In case your sections aren\u2019t equally \n" + 
        "spaced a numbers can be entered manually for each level. If \n" + 
        "neither of this works out the level can be assigned individually \n" + 
        "for each section once the project is created.");

    return helpText;
  }

  public String getHelpTextUDA(){

    String helpText = new String("USER DEFINED AREAS\n\n" + 
        "The program will automatically detect tissue and ventricles but if you wish to \n" + 
        "measure any other brain region this can be done using \u201cUser defined areas\u201d. \n" + 
        "For each area you will be asked for a name and to specify whether the area \n" + 
        "should include background, tissue or both.");

    return helpText;
  }

  public String getHelpTextTissueDetection(){

    String helpText = new String("DETECTING TISSUE\n\n" + 
    		"This panel allows you to adjust the threshold value used to \n" + 
        "separate tissue from background. Use the \u201cApply to all\u201d button \n" + 
    		"to use the setting on all sections. The values can also be \n" + 

        "adjusted individually for each section in the adjust image panel. \n" + 
        "Each pixel in the image has one value for red, one for green \n" + 
        "and one for blue that can range from 0 to 255. The stained tissue \n" + 
        "will have higher values for red and blue but low for green. \n" + 
        "The program calculates two values, the color value and the \n" + 
        "intensity value:\n\n" +
        "Color = 100 * (Red + Blue) / (Red + Blue + Green)\n\n" +
        "Intensity = Red + Blue + Green\n\n" +
        "If both values are above the set thresholds the pixel will be \n" + 
        "considered as tissue. Move the mouse over the image to see values \n" + 
        "for red, green, blue, the color, the intensity and whether a \n" + 
        "pixel is considered to be tissue or background. The intensity \n" + 
        "value is used to filter out dark pixels which have high color \n" + 
        "value, for example (R=1;G=0;B=0) will appear black but have a \n" + 
        "color value of 100.");

    return helpText;
  }

  public String getHelpTextAdjustImage(){

    String helpText = new String("ADJUST IMAGE\n\n" + 
        "Normally at least some sections in a project will contain folds \n" + 
        "or tears or other errors from the sectioning and staining. This \n" + 
        "can be corrected for by adding or removing tissue. Use the buttons \n" +
        "on the right side panel to choose whether to add or remove tissue \n" + 
        "and the size used when drawing. It is also possible to change the \n" + 
        "threshold for tissue detection. This is done in the same way as in \n" + 
        "the Tissue detection panel but any changes made here will only \n" + 
        "apply to this section.");

    return helpText;
  }

  /*Methods to get text for the about text panel*/

  public String getAboutText(){

    String aboutText = new String("SectionToVolume version 1.0\n\n"
        + "Created by Jane Doe in 2011.\n\n" + 
        "SectionToVolume is free to use. Please cite the article by \n" +
        "Doe et al if you use SectionToVolume in your research.\n\n" +
        "The functions in the program has been thoroughly tested \n" + 
        "but no guarantees are given for correct results.\n\n" +
        "Send questions and suggestions to contact@mail.example\n\n" +
        "\nThis software is not subject to copyright protection and \n" + 
        "is in the public domain. SectionToVolume is an experimental \n" + 
        "system and the author assumes no responsibility whatsoever \n" + 
        "for its use by other parties, and makes no guarantees, \n" + 
        "expressed or implied, about its quality, reliability, \n" + 
        "or any other characteristic.");

    return aboutText;
  }

  /*Methods to get text for the errorText panel*/

  public String getErrorTextApplyToAllInterrupted(){

    String errorText = new String("AN ERROR OCCURED\n\n" +
        "Apply to all function aborted by user\n\n" +
        "WARNING\n\n" +
        "This can cause incorrect results.\n" +
        "Start the apply to all function again and let it finish\n" +
        "to assure correct calculation of the results.\n\n\n");

    return errorText;
  }

  public String getErrorTextUpdateConversionInterrupted(){

    String errorText = new String("AN ERROR OCCURED\n\n" +
        "Update conversion function aborted by user\n\n" +
        "WARNING\n\n" +
        "This can cause incorrect results.\n" +
        "Start the update conversion function again and let it finish\n" +
        "to assure correct calculation of the results.\n\n\n");

    return errorText;
  }

  public String getErrorTextCreateProjectInterrupted(){

    String errorText = new String("AN ERROR OCCURED\n\n" +
        "Create project function aborted by user\n\n" +
        "WARNING\n\n" +
        "The project will most likely not function.\n" +
        "Delete any created files in the save folder and" +
        "start the create project function again and let it finish\n" +
        "to create the project.\n\n\n");

    return errorText;
  }

  /**Count the number of files present in the specified location. The location has to
   * be a directory.
   */
  public int countNumberOfFiles(File location){
    int numberOfFiles = 0;
    File[] subjectFileList = new File[1000];
    File[][] sectionFileList = new File[1000][1000];

    // listFiles returns null when location is not a readable directory. The .length below then
    // throws out of this method. The preallocated array is replaced here.
    subjectFileList = location.listFiles();
    numberOfFiles = numberOfFiles + subjectFileList.length;
    // Counts the entries directly in location plus the entries one level below; deeper levels are
    // not counted. For a plain file, listFiles returns null, the .length throws and the catch adds
    // nothing. Only the first 1000 entries are looked into, because sectionFileList has 1000 rows
    // and later indexes throw into the same catch.
    for(int subjectCounter = 0; subjectCounter < subjectFileList.length; subjectCounter++){
      try{
        sectionFileList[subjectCounter] = subjectFileList[subjectCounter].listFiles();
        numberOfFiles = numberOfFiles + sectionFileList[subjectCounter].length;
      }
      catch(Exception error){
      }
    }
    return numberOfFiles;
  }

  /**Test whether a file is a valid image file and if so check whether it
   * is of the same size as the images detected before. If the sizes differ,
   * allImagesIsOfSameSize in createProjectDialog1 is set to false.
   */
  public boolean fileIsValidImage(File testFile){
    boolean fileIsImage = false;
    try{
      BufferedImage tempBufferedImage = ImageIO.read(testFile);
      // ImageIO.read returns null when no installed reader accepts the file. The getRaster call
      // then throws for any non-image, and the catch below turns that into false.
      tempBufferedImage.getRaster();
      int imageWidth = tempBufferedImage.getWidth();
      int imageHeight = tempBufferedImage.getHeight();

      // A value of -1 means no size has been recorded yet, so the first readable image sets the
      // reference width and height. A size mismatch only clears allImagesIsOfSameSize, and the
      // file is still reported as an image. This flag is only ever cleared here, so the flag and
      // both -1 markers must be reset before a new scan.
      if(createProjectDialog1.detectedImageWidth == -1){
        createProjectDialog1.detectedImageWidth = imageWidth;
      }
      else if(createProjectDialog1.detectedImageWidth != imageWidth){
        createProjectDialog1.allImagesIsOfSameSize = false;
      }

      if(createProjectDialog1.detectedImageHeight == -1){
        createProjectDialog1.detectedImageHeight = imageHeight;
      }
      else if(createProjectDialog1.detectedImageHeight != imageHeight){
        createProjectDialog1.allImagesIsOfSameSize = false;
      }

      fileIsImage = true;
    }
    catch(Exception event){
      fileIsImage = false;
    }
    return fileIsImage;
  }

  /**Mark the pixels of the straight line from previousPoint to
   * currentPoint in isLine. The start point itself is not marked.
   */
  public boolean[][] drawLineBoolean(boolean[][] isLine, Point previousPoint, Point currentPoint) {
    // Steps one pixel at a time along the longer axis and places the other coordinate by integer
    // division, which truncates. From (0,0) to (4,2), y = 2 * i / 4 gives (1,0), (2,1), (3,1),
    // (4,2). Equal distances take the second branch. Identical points mark nothing, and no loop
    // divides by zero because each runs only when its divisor is positive. Arrays are indexed
    // [x][y], and a point outside isLine throws. isLine is changed in place and returned.
    int distanceX = Math.abs(previousPoint.x - currentPoint.x);
    int distanceY = Math.abs(previousPoint.y - currentPoint.y);
    int tempX;
    int tempY;
    if (distanceX > distanceY) {
      if (previousPoint.x < currentPoint.x) {
        if (previousPoint.y <= currentPoint.y) {
          for (int i = 1; i <= distanceX; i++) {
            tempX = previousPoint.x + i;
            tempY = previousPoint.y + (distanceY * i) / distanceX;
            isLine[tempX][tempY] = true;
          }
        }
        if (previousPoint.y > currentPoint.y) {
          for (int i = 1; i <= distanceX; i++) {
            tempX = previousPoint.x + i;
            tempY = previousPoint.y - (distanceY * i) / distanceX;
            isLine[tempX][tempY] = true;
          }
        }
      }
      if (previousPoint.x > currentPoint.x) {
        if (previousPoint.y <= currentPoint.y) {
          for (int i = 1; i <= distanceX; i++) {
            tempX = previousPoint.x - i;
            tempY = previousPoint.y + (distanceY * i) / distanceX;
            isLine[tempX][tempY] = true;
          }
        }
        if (previousPoint.y > currentPoint.y) {
          for (int i = 1; i <= distanceX; i++) {
            tempX = previousPoint.x - i;
            tempY = previousPoint.y - (distanceY * i) / distanceX;
            isLine[tempX][tempY] = true;
          }
        }
      }
    }
    else {
      if (previousPoint.y < currentPoint.y) {
        if (previousPoint.x <= currentPoint.x) {
          for (int i = 1; i <= distanceY; i++) {
            tempY = previousPoint.y + i;
            tempX = previousPoint.x + (distanceX * i) / distanceY;
            isLine[tempX][tempY] = true;
          }
        }
        if (previousPoint.x > currentPoint.x) {
          for (int i = 1; i <= distanceY; i++) {
            tempY = previousPoint.y + i;
            tempX = previousPoint.x - (distanceX * i) / distanceY;
            isLine[tempX][tempY] = true;
          }
        }
      }
      if (previousPoint.y > currentPoint.y) {
        if (previousPoint.x <= currentPoint.x) {
          for (int i = 1; i <= distanceY; i++) {
            tempY = previousPoint.y - i;
            tempX = previousPoint.x + (distanceX * i) / distanceY;
            isLine[tempX][tempY] = true;
          }
        }
        if (previousPoint.x > currentPoint.x) {
          for (int i = 1; i <= distanceY; i++) {
            tempY = previousPoint.y - i;
            tempX = previousPoint.x - (distanceX * i) / distanceY;
            isLine[tempX][tempY] = true;
          }
        }
      }
    }
    return isLine;
  }

}

}
