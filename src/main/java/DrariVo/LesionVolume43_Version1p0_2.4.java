package DrariVo;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

/**
 * Main window of the program. It holds the current project, the section being built and the
 * create-project dialogs, whose fields are read directly when a project is built.
 */
public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener {

    static LesionVolume43_Version1p0_2 frame;

    static JScrollPane upperScrollPane = new JScrollPane();
    static JScrollPane leftScrollPane = new JScrollPane();
    static JScrollPane middleScrollPane = new JScrollPane();

    ProjectData myProjectData = new ProjectData(1, 1, 1, 1);
    SectionData currentSectionData = new SectionData(1, 1);
    TreePanel treePanel = new TreePanel(1, 1, 1);
    Project myProject = new Project();
    MyMethods myMethods = new MyMethods();
    CreateProjectDialog1 createProjectDialog1 = new CreateProjectDialog1();
    CreateProjectDialog2 createProjectDialog2 = new CreateProjectDialog2();
    CreateProjectDialog3 createProjectDialog3 = new CreateProjectDialog3();
    CreateProjectDialog4 createProjectDialog4 = new CreateProjectDialog4(1);
    CreateProjectDialog5 createProjectDialog5 = new CreateProjectDialog5();
    HelpDialog helpDialog = new HelpDialog();
    ErrorDialog errorDialog = new ErrorDialog();
    ProgressMonitor progressMonitor;

    /**
     * Last wizard step. It collects a name for each user-defined area and whether the area covers
     * tissue, background or both. Changing the count rebuilds every row, which resets names to
     * "Area n" and choices to Both.
     */
    private class CreateProjectDialog5 extends JDialog implements ActionListener {

        public CreateProjectDialog5() {
            setTitle("Enter user defined areas");
            int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            this.setLocation(screenWidth * 10 / 100, screenHeight * 10 / 100);
            this.setSize(screenWidth * 35 / 100, screenHeight * 80 / 100);

            // Added only once because this text field survives rebuilds. Buttons are recreated in
            // setUpWindow, so they get their listeners there.
            numberOfUDATextField.addActionListener(this);

            udaTextFields = new JTextField[numberOfUDA];
            tissueRadioButton = new JRadioButton[numberOfUDA];
            backgroundRadioButton = new JRadioButton[numberOfUDA];
            bothRadioButton = new JRadioButton[numberOfUDA];
            buttonGroup = new ButtonGroup[numberOfUDA];

            for (int i = 0; i < numberOfUDA; i++) {
                udaTextFields[i] = new JTextField("Area " + (i + 1), 20);
            }

            setUpWindow();
        }

        public void setUpWindow() {

            Container cp = this.getContentPane();
            // Both containers are emptied so that a rebuild does not stack a second copy of the
            // components.
            cp.removeAll();

            panel.removeAll();

            cp.add(new JScrollPane(panel));
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            helpButton = new JButton("Help");
            helpButton.addActionListener(this);

            decreaseButton = new JButton("Decrease");
            decreaseButton.addActionListener(this);

            increaseButton = new JButton("Increase");
            increaseButton.addActionListener(this);

            createProjectButton = new JButton("Create project");
            createProjectButton.addActionListener(this);

            previousButton = new JButton("Previous");
            previousButton.addActionListener(this);

            panel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            // The same Insets object is changed below: the top gap is 30 for the heading, 10 for
            // button rows and 40 before each area name.
            c.insets = new Insets(30, 5, 0, 5);
            c.anchor = GridBagConstraints.PAGE_START;
            c.gridwidth = 1;
            c.gridx = 1;
            c.gridy = 0;
            panel.add(firstInfo, c);

            c.insets.top = 10;
            c.gridx = 0;
            c.gridy = 1;
            panel.add(decreaseButton, c);

            numberOfUDATextField.setText("" + numberOfUDA);
            c.gridx = 1;
            c.gridy = 1;
            c.gridwidth = 1;
            panel.add(numberOfUDATextField, c);

            c.gridx = 2;
            c.gridy = 1;
            c.gridwidth = 1;
            panel.add(increaseButton, c);

            c.insets.top = 40;
            for (int i = 0; i < numberOfUDA; i++) {
                c.gridx = 0;
                // Each area takes two grid rows, the name at 2i+2 and its buttons at 2i+3. With 3
                // areas the names sit on rows 2, 4 and 6, and the bottom buttons on row 8.
                c.gridy = i * 2 + 2;
                c.gridwidth = 3;
                panel.add(udaTextFields[i], c);
                tissueRadioButton[i] = new JRadioButton("Tissue");
                backgroundRadioButton[i] = new JRadioButton("Background");
                // An untouched row counts as Both, so both flags end up true.
                bothRadioButton[i] = new JRadioButton("Both", true);
                buttonGroup[i] = new ButtonGroup();
                buttonGroup[i].add(tissueRadioButton[i]);
                buttonGroup[i].add(backgroundRadioButton[i]);
                buttonGroup[i].add(bothRadioButton[i]);
                c.gridx = 0;
                c.gridy = i * 2 + 3;
                c.gridwidth = 1;
                c.insets.top = 10;
                panel.add(tissueRadioButton[i], c);
                c.gridx = 1;
                panel.add(backgroundRadioButton[i], c);
                c.gridx = 2;
                panel.add(bothRadioButton[i], c);
                c.insets.top = 40;
            }

            // Extra vertical space goes to the last row, which keeps the form at the top.
            c.weighty = 1;
            c.gridx = 2;
            c.gridy = numberOfUDA * 2 + 2;
            c.gridwidth = 1;
            c.insets.top = 40;
            c.insets.bottom = 40;
            c.gridx = 0;
            panel.add(previousButton, c);
            c.gridx = 1;
            panel.add(helpButton, c);
            c.gridx = 2;
            panel.add(createProjectButton, c);

        }

        public void actionPerformed(ActionEvent e) {

            if (e.getSource() == helpButton) {
                String helpText = myMethods.getHelpTextUDA();
                helpDialog.newText(helpText);
            }

            if (e.getSource() == numberOfUDATextField) {

                try {
                    // Text that is not a number throws before numberOfUDA changes, so the count
                    // and layout stay as they were.
                    numberOfUDA = Integer.parseInt(numberOfUDATextField.getText());
                    this.setVisible(false);
                    udaTextFields = new JTextField[numberOfUDA];
                    tissueRadioButton = new JRadioButton[numberOfUDA];
                    backgroundRadioButton = new JRadioButton[numberOfUDA];
                    bothRadioButton = new JRadioButton[numberOfUDA];
                    buttonGroup = new ButtonGroup[numberOfUDA];
                    for (int i = 0; i < numberOfUDA; i++) {
                        udaTextFields[i] = new JTextField("Area " + (i + 1), 20);
                    }
                    this.setUpWindow();
                    this.setVisible(true);
                } catch (Exception error) {

                }
            }

            if (e.getSource() == decreaseButton) {
                // The count stops at 0. At zero, only the count controls and the bottom buttons
                // remain.
                if (numberOfUDA > 0)
                    numberOfUDA--;
                this.setVisible(false);
                numberOfUDATextField.setText("" + numberOfUDA);
                udaTextFields = new JTextField[numberOfUDA];
                tissueRadioButton = new JRadioButton[numberOfUDA];
                backgroundRadioButton = new JRadioButton[numberOfUDA];
                bothRadioButton = new JRadioButton[numberOfUDA];
                buttonGroup = new ButtonGroup[numberOfUDA];
                for (int i = 0; i < numberOfUDA; i++) {
                    udaTextFields[i] = new JTextField("Area " + (i + 1), 20);
                }
                this.setUpWindow();
                this.setVisible(true);
            }

            if (e.getSource() == increaseButton) {
                numberOfUDA++;
                this.setVisible(false);
                numberOfUDATextField.setText("" + numberOfUDA);
                udaTextFields = new JTextField[numberOfUDA];
                tissueRadioButton = new JRadioButton[numberOfUDA];
                backgroundRadioButton = new JRadioButton[numberOfUDA];
                bothRadioButton = new JRadioButton[numberOfUDA];
                buttonGroup = new ButtonGroup[numberOfUDA];
                for (int i = 0; i < numberOfUDA; i++) {
                    udaTextFields[i] = new JTextField("Area " + (i + 1), 20);
                }
                this.setUpWindow();
                this.setVisible(true);
            }

            if (e.getSource() == createProjectButton) {

                // Each ButtonGroup has exactly one selected button, so every index gets both flags
                // set. Tissue gives (true, false), Background gives (false, true) and Both gives
                // (true, true).
                dialogUdaNames = new String[numberOfUDA];
                dialogIncludeBackground = new boolean[numberOfUDA];
                dialogIncludeTissue = new boolean[numberOfUDA];
                for (int i = 0; i < numberOfUDA; i++) {
                    dialogUdaNames[i] = udaTextFields[i].getText();
                    if (tissueRadioButton[i].isSelected()) {
                        dialogIncludeTissue[i] = true;
                        dialogIncludeBackground[i] = false;
                    }

                    if (backgroundRadioButton[i].isSelected()) {
                        dialogIncludeTissue[i] = false;
                        dialogIncludeBackground[i] = true;
                    }

                    if (bothRadioButton[i].isSelected()) {
                        dialogIncludeTissue[i] = true;
                        dialogIncludeBackground[i] = true;
                    }
                }

                try {
                    this.setVisible(false);
                    myProject.createNewProject();
                } catch (Exception error) {
                }
                this.setVisible(false);
            }

            if (e.getSource() == previousButton) {
                this.setVisible(false);
                createProjectDialog4.setVisible(true);
            }

        }

        JLabel firstInfo = new JLabel("Enter Number Of User Defined Areas");
        /**
         * This must match the initial text "3" of numberOfUDATextField.
         */
        int numberOfUDA = 3;
        JTextField[] udaTextFields;
        String[] dialogUdaNames;
        boolean[] dialogIncludeBackground;
        boolean[] dialogIncludeTissue;
        JTextField numberOfUDATextField = new JTextField("3", 5);

        JButton helpButton;
        JButton increaseButton;
        JButton decreaseButton;

        JRadioButton[] tissueRadioButton;
        JRadioButton[] backgroundRadioButton;
        JRadioButton[] bothRadioButton;
        ButtonGroup[] buttonGroup;

        JButton createProjectButton;
        JButton previousButton;

        JPanel panel = new JPanel();
    }

    private class Project {

        public void createNewProject() {
            // The maximum is the total section count. Progress rises by one per existing section,
            // so it reaches the maximum once all sections are analyzed.
            progressMonitor = new ProgressMonitor(null, "Building Project", "Sections analyzed: 0", 0, createProjectDialog1.numberOfSections);
            // Zero delays make the monitor pop up at once.
            progressMonitor.setMillisToDecideToPopup(0);
            progressMonitor.setMillisToPopup(0);

            final Project.BuildProject buildProjectTask = new Project.BuildProject();
            // doInBackground runs on a worker thread, not on the thread that pressed the button.
            buildProjectTask.execute();
        }

        public class BuildProject extends SwingWorker<Void, Void> {
            @Override
            public Void doInBackground() {
                // The main frame stays hidden during the build and is shown again at the end.
                frame.setVisible(false);
                int sectionsAnalyzed = 0;
                // The placeholder objects built with 1s are replaced here by ones sized from the
                // dialog answers.
                myProjectData = new ProjectData(createProjectDialog1.numberOfSubjects, createProjectDialog1.highestNumberOfSectionsInSubject, createProjectDialog5.numberOfUDA, createProjectDialog1.numberOfSections);
                treePanel = new TreePanel(createProjectDialog1.numberOfSubjects, createProjectDialog1.highestNumberOfSectionsInSubject, createProjectDialog5.numberOfUDA);
                myProjectData.projectLocation = createProjectDialog2.saveFileLocation.getPath();

                myProjectData.imageWidth = createProjectDialog1.detectedImageWidth;
                myProjectData.imageHeight = createProjectDialog1.detectedImageHeight;
                // Copies from dialog 5's arrays, which exist only after Create project was
                // pressed. Their length equals numberOfUDA.
                for (int i = 0; i < myProjectData.numberOfUDA; i++) {
                    myProjectData.UDAnames[i] = createProjectDialog5.dialogUdaNames[i];
                    myProjectData.includeBackground[i] = createProjectDialog5.dialogIncludeBackground[i];
                    myProjectData.includeTissue[i] = createProjectDialog5.dialogIncludeTissue[i];
                }

                try {
                    // The conversion image is written in JPG format under a name with no
                    // extension.
                    String conversionFileName = new String(myProjectData.projectLocation + "/ConversionImage");
                    File conversionFile = new File(conversionFileName);
                    ImageIO.write(ImageIO.read(createProjectDialog3.conversionFileLocation), "JPG", conversionFile);

                } catch (IOException event) {
                }
                for (int i = 0; i < createProjectDialog1.numberOfSubjects; i++) {
                    treePanel.addSubjectToTree(i, createProjectDialog1.subjectNames[i]);
                    myProjectData.subjectNameList[i] = createProjectDialog1.subjectNames[i];
                }
                // This 2000 x 2000 image is replaced only when a section is read. The last image
                // read decides the size of the pixel arrays and the zoom factor.
                BufferedImage originalImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
                int UDAcounter;

                for (int subjectCounter = 0; subjectCounter < createProjectDialog1.numberOfSubjects; subjectCounter++) {
                    for (int sectionCounter = 0; sectionCounter < createProjectDialog1.highestNumberOfSectionsInSubject; sectionCounter++) {

                        if (createProjectDialog1.sectionExists[subjectCounter][sectionCounter]) {
                            String originalImageFileName = myMethods.getOriginalImageFileName(subjectCounter, sectionCounter);
                            File saveImageFile = new File(originalImageFileName);
                            try {
                                originalImage = ImageIO.read(createProjectDialog1.sectionFiles[subjectCounter][sectionCounter]);
                                ImageIO.write(originalImage, "JPG", saveImageFile);
                            } catch (IOException event) {
                            }
                            currentSectionData = new SectionData(myProjectData.imageWidth, myProjectData.imageHeight);
                            // The zero-based count of sections processed before this one, across
                            // all subjects.
                            currentSectionData.positionInProject = sectionsAnalyzed;
                            // Sized from the image actually read, with one cell per pixel.
                            currentSectionData.lrDividePixels = new boolean[originalImage.getWidth()][originalImage.getHeight()];
                            for (int i = 0; i < originalImage.getWidth(); i++) {
                                for (int j = 0; j < originalImage.getHeight(); j++) {
                                    currentSectionData.lrDividePixels[i][j] = false;
                                }
                            }
                            // One boolean per area per pixel. With 3 areas on a 2000 x 2000 image
                            // that is 12,000,000 entries for each section.
                            currentSectionData.UDAlinePixels = new boolean[myProjectData.numberOfUDA][originalImage.getWidth()][originalImage.getHeight()];
                            currentSectionData.UDAcurrentPoint = new Point[myProjectData.numberOfUDA];
                            currentSectionData.UDApreviousPoint = new Point[myProjectData.numberOfUDA];
                            currentSectionData.UDAhaveStartPoint = new boolean[myProjectData.numberOfUDA];

                            for (UDAcounter = 0; UDAcounter < myProjectData.numberOfUDA; UDAcounter++) {

                                for (int i = 0; i < originalImage.getWidth(); i++) {
                                    for (int j = 0; j < originalImage.getHeight(); j++) {
                                        currentSectionData.UDAlinePixels[UDAcounter][i][j] = false;
                                    }
                                }
                                currentSectionData.UDAcurrentPoint[UDAcounter] = new Point(0, 0);
                                currentSectionData.UDApreviousPoint[UDAcounter] = new Point(0, 0);
                                currentSectionData.UDAhaveStartPoint[UDAcounter] = false;
                            }

                            myMethods.saveSectionData(subjectCounter, sectionCounter, currentSectionData);

                            treePanel.addSectionToTree(subjectCounter, sectionCounter);

                            myProjectData.sectionExists[subjectCounter][sectionCounter] = true;
                            myProjectData.sectionName[subjectCounter][sectionCounter] = createProjectDialog1.sectionNames[subjectCounter][sectionCounter];
                            // Bregma levels are indexed by section position only, so every subject
                            // gets the same level for a given position.
                            myProjectData.bregmaLevels[subjectCounter][sectionCounter] = createProjectDialog4.levels[sectionCounter];

                            myMethods.analyzeSection(subjectCounter, sectionCounter);
                            myMethods.updateSectionResultsObject(subjectCounter, sectionCounter);

                            sectionsAnalyzed++;
                            progressMonitor.setNote("Sections analyzed: " + sectionsAnalyzed);
                            progressMonitor.setProgress(sectionsAnalyzed);
                        }
                        // Cancellation is checked after every section slot, including slots with
                        // no section. Breaking here only leaves the section loop, so
                        // analyzeSubject still runs for the subject that was cut short.
                        if (progressMonitor.isCanceled())
                            break;
                    }

                    myMethods.analyzeSubject(subjectCounter);

                    if (progressMonitor.isCanceled()) {
                        errorDialog.newText(myMethods.getErrorTextCreateProjectInterrupted());
                        errorDialog.setVisible(true);
                        break;
                    }
                }

                Dimension d = middleScrollPane.getSize();
                // The operands are ints, so the division truncates before the result becomes a
                // double. For example, an 800 x 600 pane and a 2000 x 1500 image give 80000 / 2000
                // = 40 and 60000 / 1500 = 40, so the zoom is 40.
                double widthFactor = 100 * d.width / originalImage.getWidth();
                double heightFactor = 100 * d.height / originalImage.getHeight();
                // The smaller factor is kept so that the whole image fits in both directions.
                if (widthFactor < heightFactor)
                    myProjectData.zoomFactor = (int) widthFactor;
                else
                    myProjectData.zoomFactor = (int) heightFactor;
                // A pane much smaller than the image would truncate to 0, so the zoom is clamped
                // to at least 1.
                if (myProjectData.zoomFactor < 1)
                    myProjectData.zoomFactor = 1;

                // Project data is saved even when the build was cancelled part way.
                myMethods.saveProjectData();
                leftScrollPane.getViewport().add(treePanel);
                treePanel.expandTree();
                treePanel.tree.setSelectionRow(4);
                upperScrollPane.requestFocus();
                middleScrollPane.repaint();
                leftScrollPane.repaint();
                frame.setVisible(true);

                return null;
            }

            @Override
            public void done() {

            }
        }

        /**
         * Rebuilds the tree from loaded project data. It walks numberOfLevels slots per subject
         * and adds only the sections marked as existing.
         */
        public void refreshWhenOpened() {
            treePanel = new TreePanel(myProjectData.numberOfSubjects, myProjectData.numberOfLevels, myProjectData.numberOfUDA);

            for (int i = 0; i < myProjectData.numberOfSubjects; i++) {
                treePanel.addSubjectToTree(i, myProjectData.subjectNameList[i]);

            }
            for (int i = 0; i < myProjectData.numberOfSubjects; i++) {
                for (int j = 0; j < myProjectData.numberOfLevels; j++) {
                    if (myProjectData.sectionExists[i][j])
                        treePanel.addSectionToTree(i, j);
                }
            }
            leftScrollPane.getViewport().add(treePanel);
            treePanel.expandTree();
            treePanel.tree.setSelectionRow(4);
            upperScrollPane.requestFocus();
        }

    }
}
