package DrariVo;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

/**
 * Main window. Its inner dialogs form the project wizard: folder choice, save location, then later
 * steps. Each dialog is created once and reused, so values stay set when going back and forth.
 */
public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener {
    /**
     * Static so CheckForSections can hide and reshow the main frame during a scan.
     */
    static LesionVolume43_Version1p0_2 frame;

    MyMethods myMethods = new MyMethods();
    CreateProjectDialog1 createProjectDialog1 = new CreateProjectDialog1();
    CreateProjectDialog2 createProjectDialog2 = new CreateProjectDialog2();
    CreateProjectDialog3 createProjectDialog3 = new CreateProjectDialog3();
    /**
     * Built with 1 only as a start value; each folder scan replaces it with one sized to the
     * largest subject.
     */
    CreateProjectDialog4 createProjectDialog4 = new CreateProjectDialog4(1);
    HelpDialog helpDialog = new HelpDialog();
    ErrorDialog errorDialog = new ErrorDialog();
    /**
     * Created in CreateProjectDialog1 before the scan starts and read by CheckForSections during
     * it.
     */
    ProgressMonitor analyzeFolderMonitor;
    
        public class HelpDialog extends JFrame {
        JTextArea textArea = new JTextArea(30, 30);
        JScrollPane scrollPane;

        public HelpDialog() {
            this.setVisible(false);
            this.setTitle("Help");

            int screenWidth;
            int screenHeight;
            screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            // Integer percentages of the screen, multiplied before dividing so nothing truncates
            // to 0. On 1920x1080: placed at 960,108 with size 864x864.
            this.setLocation(screenWidth * 50 / 100, screenHeight * 10 / 100);
            this.setSize(screenWidth * 45 / 100, screenHeight * 80 / 100);
            this.setAlwaysOnTop(true);
            // Excluded from modality so the window stays usable while the APPLICATION_MODAL wizard
            // dialogs are open.
            this.setModalExclusionType(javax.swing.JDialog.ModalExclusionType.APPLICATION_EXCLUDE);
            textArea = new JTextArea(5, 20);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            add(scrollPane);
        }

        public void newText(String inputText) {
            //Replaces previous text by inputText. Opens dialog.
            helpDialog.remove(scrollPane);
            textArea = new JTextArea(5, 20);
            textArea.setText(inputText);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            add(scrollPane);
            this.setVisible(true);
        }
    }

    public class AboutBox extends JFrame {

        JTextArea textArea = new JTextArea(30, 30);
        JScrollPane scrollPane;

        public AboutBox() {
            this.setVisible(false);
            this.setTitle("About SectionToVolume");

            int screenWidth;
            int screenHeight;
            screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            this.setLocation(screenWidth * 5 / 100, screenHeight * 10 / 100);
            this.setSize(screenWidth * 40 / 100, screenHeight * 80 / 100);
            this.setAlwaysOnTop(true);
            this.setModalExclusionType(javax.swing.JDialog.ModalExclusionType.APPLICATION_EXCLUDE);

            textArea = new JTextArea(5, 20);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            add(scrollPane);
        }

        public void newText(String inputText) {
            //Replaces previous text by inputText. Opens dialog.
            remove(scrollPane);
            textArea = new JTextArea(5, 20);
            textArea.setText(inputText);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            add(scrollPane);
            this.setVisible(true);
        }
    }


    public class ErrorDialog extends JFrame {

        JTextArea textArea = new JTextArea(30, 30);
        JScrollPane scrollPane;
        boolean firstError = true;
        String errorText = new String("");

        public ErrorDialog() {
            this.setVisible(false);
            this.setTitle("An error occured");
            this.setDefaultCloseOperation(this.HIDE_ON_CLOSE);

            int screenWidth;
            int screenHeight;
            screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            this.setLocation(screenWidth * 5 / 100, screenHeight * 10 / 100);
            this.setSize(screenWidth * 40 / 100, screenHeight * 80 / 100);
            this.setAlwaysOnTop(true);
            this.setModalExclusionType(javax.swing.JDialog.ModalExclusionType.APPLICATION_EXCLUDE);

            textArea = new JTextArea(5, 20);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            add(scrollPane);
        }

        /**
         * The text area and scroll pane are rebuilt on each call rather than reusing the old ones.
         */
        public void newText(String inputText) {
            //Will add new text below previous text. Opens dialog.
            errorDialog.remove(scrollPane);
            if(firstError) {
                errorText = inputText;
                firstError = false;
            }
            else {
                // Later errors follow two blank lines. For "A" then "B" the text becomes
                // "A\n\n\nB".
                errorText = errorText + '\n' + '\n' + '\n' + inputText;
            }
            textArea = new JTextArea(5, 20);
            textArea.setText(errorText);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            add(scrollPane);
            this.setVisible(true);
        }
    }
    
    
    
    /**
     * First wizard step: choose the project folder and scan it into subjects and sections.
     * Capacity is fixed at 1000 subjects and 1000 sections per subject; more would exceed the
     * arrays.
     */
    private class CreateProjectDialog1 extends JDialog implements ActionListener {

        File sourceFileLocation;

        //File Lists
        File[] subjectFiles = new File[1000];
        /**
         * Indexed [subject][section]. An entry is meaningful only where sectionExists is true for
         * the same indices.
         */
        File[][] sectionFiles = new File[1000][1000];
        int numberOfSubjects = 0;
        String[] subjectNames = new String[1000];
        int numberOfSections = 0;
        String[][] sectionNames = new String[1000][1000];
        /**
         * Largest section count in any one subject, used to size CreateProjectDialog4.
         */
        int highestNumberOfSectionsInSubject;
        boolean[][] sectionExists = new boolean[1000][1000];

        //Dialog Components
        JButton helpButton;
        JButton cancelButton;
        JButton nextButton;
        JButton ImagesLocationButton;
        JLabel infoLabel = new JLabel("The project folder should contain one folder for each subject (subject folder)");
        JLabel infoLabel2 = new JLabel("Each subject folder should contain one image file for each section");
        JLabel imageLocationLabel = new JLabel("Selected folder:");
        JLabel detectedSubjectsLabel = new JLabel("Detected Subjects: ");
        JLabel detectedSectionsLabel = new JLabel("Detected Sections: ");
        JLabel statusLabel = new JLabel("Status: No folder selected");

        boolean allImagesIsOfSameSize;
        int detectedImageWidth;
        int detectedImageHeight;
        JPanel panel = new JPanel();

        public CreateProjectDialog1() {
            setTitle("Choose source images");
            setModalityType(javax.swing.JDialog.ModalityType.APPLICATION_MODAL);
            int screenWidth;
            int screenHeight;
            screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            setLocation(screenWidth * 10 / 100, screenHeight * 10 / 100);
            setSize(screenWidth * 35 / 100, screenHeight * 80 / 100);

            for (int i = 0; i < 1000; i++) {
                for (int j = 0; j < 1000; j++) {
                    sectionExists[i][j] = false;
                }
            }
            helpButton = new JButton("Help");
            helpButton.addActionListener(this);
            ImagesLocationButton = new JButton("Select project folder");
            ImagesLocationButton.addActionListener(this);
            nextButton = new JButton("Next");
            nextButton.addActionListener(this);
            cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(this);


            // Next stays disabled until a scan ends with sections found and no cancel.
            nextButton.setEnabled(false);
            statusLabel.setForeground(Color.red);

            panel.setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.PAGE_START;
            c.gridwidth = 3;
            //Add InfoLabel
            c.insets = new Insets(20, 5, 5, 5);
            panel.add(infoLabel, c);

            c.insets = new Insets(5, 5, 5, 5);
            c.gridy++;
            panel.add(infoLabel2, c);

            c.gridy++;
            c.insets = new Insets(20, 5, 5, 5);
            panel.add(ImagesLocationButton, c);
            c.insets = new Insets(5, 5, 5, 5);
            c.gridy++;
            panel.add(imageLocationLabel, c);
            c.insets = new Insets(20, 5, 5, 5);
            c.gridy++;
            panel.add(detectedSubjectsLabel, c);
            c.insets = new Insets(5, 5, 5, 5);
            c.gridy++;
            panel.add(detectedSectionsLabel, c);
            c.insets = new Insets(20, 5, 5, 5);
            c.gridy++;
            panel.add(statusLabel, c);
            // Equal weights share the bottom row's width among the three buttons.
            c.weightx = 0.3333;
            c.gridy++;

            c.gridwidth = 1;
            c.insets = new Insets(20, 5, 5, 5);

            // Cancel leans right and Next leans left, keeping the three buttons close around Help.
            c.anchor = GridBagConstraints.FIRST_LINE_END;
            c.gridx = 0;
            panel.add(cancelButton, c);

            c.anchor = GridBagConstraints.PAGE_START;
            c.gridx = 1;

            panel.add(helpButton, c);

            c.anchor = GridBagConstraints.FIRST_LINE_START;
            // weighty on the last row takes all spare height, keeping the content at the top.
            c.weighty = 1;
            c.gridx = 2;
            panel.add(nextButton, c);


            getContentPane().removeAll();
            //Add the scroll panel for the edge case that the panel is larger than the screen size.
            add(new JScrollPane(panel));

        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == helpButton) {
                String helpText = myMethods.getHelpTextChoseProjectFolder();
                helpDialog.newText(helpText);
            }
            if (e.getSource() == cancelButton) {
                (this).setVisible(false);
            }
            if (e.getSource() == ImagesLocationButton) {
                
                File file;
                file = new File("");
                JFileChooser fc;
                fc = new JFileChooser(file);
                fc.setFileSelectionMode(fc.DIRECTORIES_ONLY); //This should only find directories
                int dialogResult;
                dialogResult = fc.showOpenDialog(this);
                if (dialogResult == JFileChooser.APPROVE_OPTION) {
                    // The dialog is hidden while the scan runs. CheckForSections shows it again at
                    // the end, also after a cancel.
                    createProjectDialog1.setVisible(false);
                    sourceFileLocation = fc.getSelectedFile();
                    

                    // The progress maximum comes from countNumberOfFiles. Progress below counts
                    // every top-level entry plus every entry inside each subject folder.
                    analyzeFolderMonitor = new ProgressMonitor(this, "Checking folder",
                            "Folders checked: 0", 0, myMethods.countNumberOfFiles(sourceFileLocation));
                    // Both delays are 0, so the monitor appears at once instead of after its
                    // default wait.
                    analyzeFolderMonitor.setMillisToDecideToPopup(0);
                    analyzeFolderMonitor.setMillisToPopup(0);

                    //Scan the selected folder in the background
                    CheckForSections checkForSections = new CheckForSections();
                    checkForSections.execute();

                }
            }
            if (e.getSource() == nextButton) {
                (this).setVisible(false);
                createProjectDialog2.setVisible(true);
            }
        }
        
/**
 * Scans the chosen folder on a SwingWorker thread, updating the progress monitor as it goes. It
 * rebuilds the subject and section tables, then sets the status and the Next button.
 */
public class CheckForSections extends SwingWorker<Void, Void> {

        @Override
        public Void doInBackground() {

            frame.setVisible(false);
            
            File[] firstLevelFiles;
            File[][] secondLevelFiles;
            
            firstLevelFiles = new File[1000];
            secondLevelFiles = new File[1000][1000];
            int filesChecked = 0;
            // All scan results are reset here, so scanning a second folder does not keep entries
            // from the first. subjectFiles and sectionFiles are not cleared, but the counters
            // limit which entries are read.
            highestNumberOfSectionsInSubject = 0;
            for (int i = 0; i < 1000; i++) { 
                for (int j = 0; j < 1000; j++) {
                    sectionExists[i][j] = false;
                }
            }
            analyzeFolderMonitor.setProgress(filesChecked);
            analyzeFolderMonitor.setNote("Folders checked: 0");


            String openLocation = sourceFileLocation.getName();
            imageLocationLabel.setText("Selected folder: " + openLocation);
            firstLevelFiles = sourceFileLocation.listFiles();
            //Need counter since must allow for non-directories

            numberOfSubjects = 0; //Also reset subject number in case it was previously set
            // Only directories become subjects. Other entries still count toward progress.
            for (int i = 0; i < firstLevelFiles.length; i++) {
                //Each directory is a subject
                if (firstLevelFiles[i].isDirectory()) {
                    subjectFiles[numberOfSubjects] = firstLevelFiles[i];
                    subjectNames[numberOfSubjects] = firstLevelFiles[i].getName();
                    numberOfSubjects++;
                }

                analyzeFolderMonitor.setNote("Folders checked: " +i);
                filesChecked++;
                analyzeFolderMonitor.setProgress(filesChecked);
                if (analyzeFolderMonitor.isCanceled()) {
                    break;
                }


            }
            detectedSubjectsLabel.setText("Detected Subjects: " + numberOfSubjects);
            analyzeFolderMonitor.setNote("Files checked: 0");



            numberOfSections = 0;
            allImagesIsOfSameSize = true;
            // -1 means no image size has been recorded yet.
            detectedImageWidth = -1;
            detectedImageHeight = -1;
            int sectionsInSubjectCounter;
            for (int i = 0; i < numberOfSubjects; i++) {


                sectionsInSubjectCounter = 0;
                secondLevelFiles[i] = subjectFiles[i].listFiles();
                // listFiles gives no guaranteed order, so section indices follow the order the
                // platform returns. A section's index is its position among the accepted images of
                // its subject, not anything taken from the file name.
                for (int j = 0; j < secondLevelFiles[i].length; j++) {

                    // A section needs a regular file that fileIsValidImage accepts. Other entries
                    // are skipped but still advance the progress.
                    if (secondLevelFiles[i][j].isFile()) {
                        if (myMethods.fileIsValidImage(secondLevelFiles[i][j])) {
                            sectionFiles[i][sectionsInSubjectCounter] = secondLevelFiles[i][j];
                            sectionNames[i][sectionsInSubjectCounter] = secondLevelFiles[i][j].getName();
                            sectionExists[i][sectionsInSubjectCounter] = true;
                            //sectionsInSubjectCounter is the section index within the subject
                            numberOfSections++;
                            sectionsInSubjectCounter++;
                        }

                    }
                    filesChecked++;
                    analyzeFolderMonitor.setProgress(filesChecked);
                    analyzeFolderMonitor.setNote("Files checked: " + filesChecked);
                    // Checked after every entry, so a subject ending in non-images still records
                    // its count.
                    if (sectionsInSubjectCounter > highestNumberOfSectionsInSubject) {
                        highestNumberOfSectionsInSubject = sectionsInSubjectCounter;
                    }

                    // Cancel stops the inner loop here and the subject loop just below, so the
                    // status check sees the partial counts.
                    if (analyzeFolderMonitor.isCanceled()) {
                        break;
                    }


                }
                if (analyzeFolderMonitor.isCanceled()) {
                    break;
                }


            }
            detectedSectionsLabel.setText("Detected Sections: " + numberOfSections);
            //Check categories:
            if (analyzeFolderMonitor.isCanceled()) {
                nextButton.setEnabled(false);
                statusLabel.setForeground(Color.red);
                statusLabel.setText("Status: Cancelled by user");
            } else if (numberOfSections == 0) {
                nextButton.setEnabled(false);
                statusLabel.setForeground(Color.red);
                statusLabel.setText("Status: No sections detected");
            } 
            else if (allImagesIsOfSameSize == false) {
                nextButton.setEnabled(false);
                statusLabel.setForeground(Color.red);
                statusLabel.setText("All images has to be of the same size");
            }
            else {
                nextButton.setEnabled(true);
                statusLabel.setForeground(Color.green);
                statusLabel.setText("Status: Ok to proceed");                    
            }
            //Create the createProjectDialog4 with appropriate highest number of sections 
            createProjectDialog4 = new CreateProjectDialog4(highestNumberOfSectionsInSubject);
            // The main frame comes back first; the modal dialog is shown last, on top of it.
            frame.setVisible(true);
            frame.repaint();
            createProjectDialog1.setVisible(true);
            return null;
        }

        @Override
        public void done() {
        }
    }
    }
    
    /**
     * Second wizard step: the save folder must be an existing, empty folder before Next is
     * enabled.
     */
    private class CreateProjectDialog2 extends JDialog implements ActionListener {

        String result;
        File saveFileLocation;
        JLabel infoLabel = new JLabel("The folder where the project should be saved has to be empty");
        JLabel saveLocationLabel = new JLabel("Selected folder:");
        JLabel statusLabel = new JLabel("Status: No Folder Selected");
        JButton saveLocationButton;
        JButton previousButton;
        JButton nextButton;
        JButton helpButton;
        JPanel panel = new JPanel();

        public CreateProjectDialog2() {
            setTitle("Choose save location");

            int screenWidth;
            int screenHeight;
            screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            setLocation(screenWidth * 10 / 100, screenHeight * 10 / 100);
            setSize(screenWidth * 35 / 100, screenHeight * 80 / 100);
            setModalityType(javax.swing.JDialog.ModalityType.APPLICATION_MODAL);

            saveLocationButton = new JButton("Select save folder");
            saveLocationButton.addActionListener(this);
            previousButton = new JButton("Previous");
            previousButton.addActionListener(this);
            nextButton = new JButton("Next");
            nextButton.addActionListener(this);
            nextButton.setEnabled(false);
            helpButton = new JButton("Help");
            helpButton.addActionListener(this);


            statusLabel.setBackground(Color.black);
            statusLabel.setForeground(Color.red);
            panel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 3;
            c.anchor = GridBagConstraints.PAGE_START;
            c.insets = new Insets(20, 5, 5, 5);
            panel.add(infoLabel, c);
            c.gridy++;
            panel.add(saveLocationButton, c);
            c.insets = new Insets(5, 5, 5, 5);
            c.gridy++;
            panel.add(saveLocationLabel, c);
            c.insets = new Insets(20, 5, 5, 5);
            c.gridy++;
            panel.add(statusLabel, c);
            c.weighty = 1;
            c.weightx = 0.3333;
            c.gridy++;
            c.gridwidth = 1;
            c.gridx = 0;
            c.anchor = GridBagConstraints.FIRST_LINE_END;
            panel.add(previousButton, c);
            c.anchor = GridBagConstraints.PAGE_START;
            c.gridx = 1;
            panel.add(helpButton, c);
            c.anchor = GridBagConstraints.FIRST_LINE_START;
            c.gridx = 2;

            panel.add(nextButton, c);
            getContentPane().removeAll();
            add(new JScrollPane(panel));
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == saveLocationButton) {
                
                File[] filesInFolder;
                filesInFolder = new File[1000];
                File file;
                file = new File("");
                JFileChooser fc;
                fc = new JFileChooser(file);
                fc.setFileSelectionMode(fc.DIRECTORIES_ONLY);
                int dialogResult;
                dialogResult = fc.showOpenDialog(this);
                if (dialogResult == JFileChooser.APPROVE_OPTION) {
                    saveFileLocation = fc.getSelectedFile();
                    String openLocation = saveFileLocation.getName();
                    saveLocationLabel.setText("Selected folder: " + openLocation);
                    //The folder contents have to be checked before proceeding
                    int numberOfFilesInFolder = 0;
                    // listFiles is only called after confirming a directory.
                    if (saveFileLocation.isDirectory()) {


                        filesInFolder = saveFileLocation.listFiles();
                        numberOfFilesInFolder = filesInFolder.length;

                    }
                    // The three checks below are mutually exclusive, so exactly one status is set
                    // per selection.
                    if (!saveFileLocation.isDirectory()) {
                        statusLabel.setForeground(Color.red);
                        statusLabel.setText("Status: Not a folder");
                        nextButton.setEnabled(false);
                    }
                    if (saveFileLocation.isDirectory() && numberOfFilesInFolder > 0) {
                        nextButton.setEnabled(false);
                        statusLabel.setForeground(Color.red);
                        statusLabel.setText("Status: Folder is not empty");
                    }
                    if (saveFileLocation.isDirectory() && numberOfFilesInFolder == 0) {
                        nextButton.setEnabled(true);
                        statusLabel.setText("Status: Ok to proceed");
                        statusLabel.setForeground(Color.green);
                    }
                }
            }
            if (e.getSource() == helpButton) {
                String helpText = myMethods.getHelpTextChoseSaveFolder();
                helpDialog.newText(helpText);
            } 
            // The first dialog is reused, so its scan results and status are still there on
            // return.
            if (e.getSource() == previousButton) {
                (this).setVisible(false);
                createProjectDialog1.setVisible(true);
            }

            if (e.getSource() == nextButton) {
                (this).setVisible(false);
                createProjectDialog3.setVisible(true);
            }
        }
    }

    
    
}
