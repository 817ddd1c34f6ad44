package DrariVo;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener {

    /**
     * Static so the background worker can hide and reshow the window while all sections are
     * reprocessed.
     */
    static LesionVolume43_Version1p0_2 frame; 
    
    static JScrollPane upperScrollPane = new JScrollPane();
    
    ProjectData myProjectData = new ProjectData(1,1,1,1);
    SectionData currentSectionData = new SectionData(1,1);
    
    TissueDetection_MiddlePanel tissueDetection_middlePanel = new TissueDetection_MiddlePanel();
    
    MyMethods myMethods = new MyMethods();
    
    HelpDialog helpDialog = new HelpDialog();
    ErrorDialog errorDialog = new ErrorDialog();
    
    ProgressMonitor progressMonitor;
              
    
    /**
     * Right-hand controls for tissue detection: threshold entry, pixel readout, Apply To All, and
     * image navigation.
     */
    public class TissueDetection_RightSidePanel extends JPanel implements ActionListener {
                
        JButton helpButton;
        JLabel colorTresholdLabel = new JLabel("Color treshold");
        /**
         * The initial text is a copy of the general threshold when the panel is built; later
         * changes to myProjectData do not update it.
         */
        JTextField colorTresholdTextField = new JTextField(""+myProjectData.colorTresholdGeneral,8);
        JLabel colorWarningLabel = new JLabel(""+myProjectData.colorTresholdGeneral);
        JLabel intensityTresholdLabel = new JLabel("Intensity treshold");
        JTextField intensityTresholdTextField = new JTextField(""+myProjectData.intensityTresholdGeneral,8);
        JLabel intensityWarningLabel = new JLabel(""+myProjectData.intensityTresholdGeneral);
        JLabel redValue = new JLabel("Red: ---");
        JLabel greenValue = new JLabel("Green: ---");
        JLabel blueValue = new JLabel("Blue: ---");
        JLabel colorValueLabel = new JLabel("Color: ");
        JLabel intensityValueLabel = new JLabel("Intensity: ");
        JLabel resultLabel = new JLabel("Pixel is: ");
        JButton applyToAllButton;
        JButton previousButton;
        JLabel displayedImageLabel = new JLabel("---");
        JButton nextButton;
        
        // to indicate if tresholds are valid format (to decide whether Apply To All button should be active)
        boolean colorTresholdOk = true;
        boolean intensityTresholdOk = true;
                
        public TissueDetection_RightSidePanel() {
            
            colorTresholdTextField.addActionListener(this);
            intensityTresholdTextField.addActionListener(this);
            
            helpButton = new JButton("Help");
            helpButton.addActionListener(this);
            
            applyToAllButton = new JButton("Apply To All");
            applyToAllButton.addActionListener(this);
            
            previousButton = new JButton("Previous image");
            previousButton.addActionListener(this);
            
            nextButton = new JButton("Next image");
            nextButton.addActionListener(this);
                        
           
            // organizing all components using GridBagLayout
            setLayout(new GridBagLayout());
            // One constraints object is reused for every row; this works because GridBagLayout
            // copies the constraints on each add.
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.insets = new Insets(15,5,25,5);
            c.anchor = GridBagConstraints.PAGE_START;
            add(helpButton,c);
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(colorTresholdLabel,c);
            c.gridy++;
            add(colorTresholdTextField,c);
            c.gridy++;
            add(colorWarningLabel,c);
            c.gridy++;
            add(intensityTresholdLabel,c);
            c.insets = new Insets(5,5,5,5);
            c.gridy++;
            add(intensityTresholdTextField,c);
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(intensityWarningLabel,c);
            c.gridy++;
            // The larger top insets on some rows visually separate the groups of controls.
            c.insets = new Insets(25,5,5,5);
            add(redValue,c);
            c.insets = new Insets(5,5,5,5);
            c.gridy++;
            add(greenValue,c);
            c.gridy++;
            add(blueValue,c);
            c.gridy++;
            c.insets = new Insets(25,5,5,5);
            add(colorValueLabel,c);
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(intensityValueLabel,c);
            c.gridy++;
            add(resultLabel,c);
            c.gridy++;
            c.insets = new Insets(25,5,30,5);
            add(applyToAllButton,c);            
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(previousButton,c);
            c.gridy++;
            add(displayedImageLabel,c);
            c.gridy++;
            // Only the last row takes extra vertical space, so all rows above it stay packed at
            // the top.
            c.weighty = 1;
            add(nextButton,c);
                       
        }
        
        /**
         * The text fields fire only when Enter is pressed, not on every keystroke.
         */
        public void actionPerformed(ActionEvent e) {
            
            if (e.getSource() == helpButton) {
                String helpText = myMethods.getHelpTextTissueDetection();
                helpDialog.newText(helpText);
            }
            
            if (e.getSource() == colorTresholdTextField) {
                // verifying if input value is valid and either updating tresholds or displaying error message
                double tempDouble = 0.0;
                try {
                    tempDouble = Double.parseDouble(colorTresholdTextField.getText());
                    // Written as a negated range so NaN and infinities are rejected too, since
                    // every comparison with NaN is false.
                    if (!(tempDouble >= 0 && tempDouble <= 100)) {
                        colorWarningLabel.setForeground(Color.red);
                        colorWarningLabel.setText("Use range 0-100");
                        colorTresholdOk = false;
                    }                  
                    else {
                        // An accepted value updates both the project-wide default and the section
                        // currently shown.
                        myProjectData.colorTresholdGeneral = tempDouble;
                        currentSectionData.colorTreshold = tempDouble;
                        colorWarningLabel.setText(""+myProjectData.colorTresholdGeneral);
                        colorWarningLabel.setForeground(Color.green);
                        colorTresholdOk = true;
                    }
                }
                catch (Exception error) {
                    colorWarningLabel.setForeground(Color.red);
                    colorWarningLabel.setText("Not a number");
                    colorTresholdOk = false;
                }
                
                // Apply To All is enabled only while both fields hold accepted values, so one bad
                // field blocks it.
                if (colorTresholdOk && intensityTresholdOk) {
                    applyToAllButton.setEnabled(true);
                }
                else {
                    applyToAllButton.setEnabled(false);
                }
                
                // giving focus to scroll pane
                upperScrollPane.requestFocus();
                
                // refreshing image
                tissueDetection_middlePanel.updateDisplayImage();
                tissueDetection_middlePanel.repaint();
            }
            
            if (e.getSource() == intensityTresholdTextField) {
                // verifying if input value is valid and either updating tresholds or displaying error message
                double tempDouble = 0.0;
                try {
                    tempDouble = Double.parseDouble(intensityTresholdTextField.getText());
                    // Same checks as the color field, with 765 as the upper bound.
                    if (!(tempDouble >= 0 && tempDouble <= 765)) {
                        intensityWarningLabel.setForeground(Color.red);
                        intensityWarningLabel.setText("Use range 0-765");
                        intensityTresholdOk = false;
                    }
                    else {
                        myProjectData.intensityTresholdGeneral = tempDouble;
                        currentSectionData.intensityTreshold = tempDouble;
                        intensityWarningLabel.setText(""+myProjectData.intensityTresholdGeneral);
                        intensityWarningLabel.setForeground(Color.green);
                        intensityTresholdOk = true;
                    }
                }
                catch (Exception error) {
                    intensityWarningLabel.setForeground(Color.red);
                    intensityWarningLabel.setText("Not a number");
                    intensityTresholdOk = false;
                }  
                
                if (colorTresholdOk && intensityTresholdOk) {
                    applyToAllButton.setEnabled(true);
                }
                else {
                    applyToAllButton.setEnabled(false);
                }
                
                // giving focus to scroll pane
                upperScrollPane.requestFocus();
                
                // refreshing image
                tissueDetection_middlePanel.updateDisplayImage();
                tissueDetection_middlePanel.repaint();
            }
            
            if (e.getSource() == applyToAllButton) {
                // applying the general tresholds to all sections in a background worker, with a progress monitor
                
                int numberOfSections = myProjectData.totalNumberOfSections;

                // The bar's maximum is the project's total section count, and the worker advances
                // it by one per existing section.
                progressMonitor = new ProgressMonitor(null,
                                      "Analyzing sections",
                                      "Sections analyzed: 0",
                                      0, numberOfSections);
                // With both delays at zero, the monitor appears at once rather than after
                // estimating the run time.
                progressMonitor.setMillisToDecideToPopup(0);
                progressMonitor.setMillisToPopup(0);
                progressMonitor.setProgress(0);
                progressMonitor.setNote("Sections analyzed: 0");
                
                // A new worker is needed for every click, because a SwingWorker runs only once.
                AnalyzeAllSections analyzeAllSections = new AnalyzeAllSections();
                analyzeAllSections.execute();

            }
            
            if (e.getSource() == previousButton) {
                int subject = tissueDetection_middlePanel.displaySubject;
                int section = tissueDetection_middlePanel.displaySection;
                // Moves back one level within the subject. From level 0 it goes to the previous
                // subject's last existing level, and from the first subject it wraps to the last
                // subject.
                if (section > 0) {
                    tissueDetection_middlePanel.displaySection--;
                }
                else {
                    if (subject > 0) {
                        tissueDetection_middlePanel.displaySubject--;
                        for (int i=0; i<myProjectData.numberOfLevels; i++) {
                            // subject-1 is the subject just switched to. The loop keeps the
                            // highest existing level, and if that subject has none, displaySection
                            // stays at 0.
                            if (myProjectData.sectionExists[subject-1][i]) {
                                tissueDetection_middlePanel.displaySection = i;
                            }
                        }
                    }
                    else {
                        tissueDetection_middlePanel.displaySubject = myProjectData.numberOfSubjects-1;
                        for (int i=0; i<myProjectData.numberOfLevels; i++) {
                            if (myProjectData.sectionExists[myProjectData.numberOfSubjects-1][i]) {
                                tissueDetection_middlePanel.displaySection = i;
                            }
                        }
                    }
                }

                tissueDetection_middlePanel.updateDisplayImage();
                tissueDetection_middlePanel.repaint();
            }
            
            if (e.getSource() == nextButton) {
                int subject = tissueDetection_middlePanel.displaySubject;
                int section = tissueDetection_middlePanel.displaySection;
                // Moves forward one level. The first missing level counts as the end of a subject,
                // and passing the last subject wraps to subject 0, level 0.
                if (subject == myProjectData.numberOfSubjects-1) {
                    if (section == myProjectData.numberOfLevels-1) {
                        tissueDetection_middlePanel.displaySubject = 0;
                        tissueDetection_middlePanel.displaySection = 0;
                    }
                    else {
                        if (myProjectData.sectionExists[subject][section+1]) {
                            tissueDetection_middlePanel.displaySection++;
                        }
                        else {
                            tissueDetection_middlePanel.displaySubject = 0;
                            tissueDetection_middlePanel.displaySection = 0;
                        }
                    }
                }
                else {
                    if (section == myProjectData.numberOfLevels-1) {
                        tissueDetection_middlePanel.displaySubject++;
                        tissueDetection_middlePanel.displaySection = 0;
                    }
                    else {
                        if (myProjectData.sectionExists[subject][section+1]) {
                            tissueDetection_middlePanel.displaySection++;
                        }
                        else {
                            tissueDetection_middlePanel.displaySubject++;
                            tissueDetection_middlePanel.displaySection = 0;
                        }
                    }
                }

                tissueDetection_middlePanel.updateDisplayImage();
                tissueDetection_middlePanel.repaint();
            }
        }
                
        /**
         * Writes the general thresholds into every existing section, then reanalyzes each section
         * and each subject.
         */
        public class AnalyzeAllSections extends SwingWorker<Void, Void> {
            @Override
            public Void doInBackground() {
                
                // The main window stays hidden for the whole run and is shown again when the loops
                // end, including after a cancel.
                frame.setVisible(false);
                
                int counter = 0;
                progressMonitor.setProgress(counter);
                for (int subject=0; subject<myProjectData.numberOfSubjects; subject++) {
                    for (int section=0; section<myProjectData.numberOfLevels; section++) {
                        if (myProjectData.sectionExists[subject][section]) {
                            // This replaces the panel's current section object, so afterwards it
                            // holds the last section processed.
                            currentSectionData = myMethods.readSectionData(subject,section);
                            currentSectionData.colorTreshold = myProjectData.colorTresholdGeneral;
                            currentSectionData.intensityTreshold = myProjectData.intensityTresholdGeneral;
                            myMethods.saveSectionData(subject,section,currentSectionData);
                            myMethods.analyzeSection(subject,section);
                            myMethods.updateSectionResultsObject(subject,section);
                            counter++;
                            progressMonitor.setProgress(counter);
                            progressMonitor.setNote("Sections analyzed: "+(counter));                  
                            // This break only leaves the level loop; the subject check below ends
                            // the outer loop.
                            if (progressMonitor.isCanceled()) {
                                break;
                            }
                        }
                    }
                    // Runs for every subject reached, including one whose sections were only
                    // partly reprocessed before a cancel. Sections finished before a cancel keep
                    // the new thresholds.
                    myMethods.analyzeSubject(subject);
                    if (progressMonitor.isCanceled()) {
                        errorDialog.newText(myMethods.getErrorTextApplyToAllInterrupted());
                        errorDialog.setVisible(true);
                        break;
                    }
                }
                                
                
                frame.setVisible(true);
                return null;
            } 
           
            /**
             * Nothing is left to do here, since the window is restored in doInBackground.
             */
            @Override
            public void done() {
                
            }
        }

    }
    
}
