package DrariVo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Main window. The tree selection decides which panel fills the shared middle and right scroll
 * panes, and which side of firstSplitPane shows it.
 */
public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener{
	
	static JScrollPane upperScrollPane = new JScrollPane();
	static JScrollPane middleScrollPane = new JScrollPane();
	static JScrollPane rightScrollPane = new JScrollPane();
	static JSplitPane firstSplitPane;
	ProjectData myProjectData=new ProjectData(1,1,1,1);	
	LR_DivideMiddlePanel lr_divideMiddlePanel=new LR_DivideMiddlePanel();
	Subject_MiddlePanel subject_middlePanel=new Subject_MiddlePanel();
	Section_MiddlePanel section_middlePanel=new Section_MiddlePanel();
	AdjustImage_MiddlePanel adjustImage_middlePanel =new AdjustImage_MiddlePanel();	
	SectionResults_MiddlePanel sectionResults_middlePanel=new SectionResults_MiddlePanel();
	SectionResults_RightSidePanel sectionResults_rightSidePanel =new SectionResults_RightSidePanel();	
	SubjectResults_MiddlePanel subjectResults_middlePanel=new SubjectResults_MiddlePanel();	
	UDA_MiddlePanel uda_middlePanel=new UDA_MiddlePanel();
	TissueDetection_MiddlePanel tissueDetection_middlePanel=new TissueDetection_MiddlePanel();
	Conversion_MiddlePanel conversion_middlePanel=new Conversion_MiddlePanel();
	
	
	MyMethods myMethods=new MyMethods();
	
	//inner class
	private class TreePanel extends JPanel implements TreeSelectionListener{
		JTree tree;
		DefaultMutableTreeNode currentSelection;
		DefaultMutableTreeNode projectLeaf=new DefaultMutableTreeNode("Project");
		DefaultMutableTreeNode [] subjectLeafs;
		DefaultMutableTreeNode [][] sectionLeafs;
		DefaultMutableTreeNode [][] adjustImageLeafs;
		DefaultMutableTreeNode [][] setLeftRightBorderLeafs;
		DefaultMutableTreeNode [][] udaLeafs;
		DefaultMutableTreeNode resultLeaf=new DefaultMutableTreeNode("Results");
		DefaultMutableTreeNode subjectResultLeaf=new DefaultMutableTreeNode("Subject Results");
		DefaultMutableTreeNode conversionLeaf=new DefaultMutableTreeNode("Conversion");
		DefaultMutableTreeNode tissueDetectionLeaf=new DefaultMutableTreeNode("TissueDetection");
		
		public TreePanel(int newNumberOfSubjects,int newNumberOfLevels, int newNumerOfUda){
			tree=new JTree(projectLeaf);
			// Arrays are sized once from the constructor arguments. Subject and section indices
			// passed to the add methods must stay below these counts.
			subjectLeafs=new DefaultMutableTreeNode[newNumberOfSubjects];
			sectionLeafs=new DefaultMutableTreeNode[newNumberOfSubjects][newNumberOfLevels];
			adjustImageLeafs=new DefaultMutableTreeNode[newNumberOfSubjects][newNumberOfLevels];
			setLeftRightBorderLeafs=new DefaultMutableTreeNode[newNumberOfSubjects][newNumberOfLevels];
			udaLeafs=new DefaultMutableTreeNode[newNumberOfSubjects][newNumberOfLevels];				
			projectLeaf.add(resultLeaf);
			// The panel becomes the node's user object, so the tree shows its toString() text
			// instead of "Results". valueChanged casts the user object back to the panel type to
			// pick a handler.
			resultLeaf.setUserObject(sectionResults_middlePanel);			
			projectLeaf.add(subjectResultLeaf);
			subjectResultLeaf.setUserObject(subjectResults_middlePanel);	
			projectLeaf.add(tissueDetectionLeaf);
			tissueDetectionLeaf.setUserObject(tissueDetection_middlePanel);
			projectLeaf.add(conversionLeaf);
			conversionLeaf.setUserObject(conversion_middlePanel);
			add(tree);
			tree.addTreeSelectionListener(this);
		}
		
		/**
		 * Each try block casts the user object to one type. A ClassCastException acts as a failed
		 * type test and is swallowed, so only the block matching the node's type runs. On the
		 * first selection currentSelection is null, and every leave block quietly fails.
		 */
		public void valueChanged(TreeSelectionEvent event){
			try {
				// The field is reassigned only when the cast succeeds. A failed cast throws before
				// the assignment, leaving the field unchanged.
				conversion_middlePanel=(Conversion_MiddlePanel)currentSelection.getUserObject();
				conversion_middlePanel.whenLeftInTree();
			} catch (Exception e) {}				
			try {
				SectionTreeObject currentSection=(SectionTreeObject)currentSelection.getUserObject();
				currentSection.whenLeftInTree();
			} catch (Exception e) {}			
			try{
				AdjustImageTreeObject currentAdjustImage=(AdjustImageTreeObject)currentSelection.getUserObject();
				currentAdjustImage.whenLeftInTree();
			}catch(Exception e){}				
			try{
				SetLeftRightBorderTreeObject currentSetLeftRightBorder=(SetLeftRightBorderTreeObject)currentSelection.getUserObject();
				currentSetLeftRightBorder.whenLeftInTree();
			}catch(Exception e){}			
			try{
				UdaTreeObject currentUdaObject=(UdaTreeObject)currentSelection.getUserObject();
				currentUdaObject.whenLeftInTree();
			}catch(Exception e){}			
			try{
				subjectResults_middlePanel=(SubjectResults_MiddlePanel)currentSelection.getUserObject();
				subjectResults_middlePanel.whenLeftInTree();
			}catch(Exception e){}			
			try{
				sectionResults_middlePanel=(SectionResults_MiddlePanel)currentSelection.getUserObject();
				sectionResults_middlePanel.whenLeftInTree();
			}catch(Exception e){}			
					
			// Cursor 0 is the default cursor. This resets whatever cursor the previous panel set.
			middleScrollPane.setCursor(new Cursor(0));
			// Updated only after the leave handlers, so those handlers act on the old node and the
			// click handlers below act on the new one.
			currentSelection=(DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
			
			// Subject and tissue-detection nodes have only click handlers. Leaving them triggers
			// nothing.
			try{
				SubjectTreeObject currentSubject=(SubjectTreeObject)currentSelection.getUserObject();
				currentSubject.whenClickedInTree();
			}catch(Exception e){}
			try {
				SectionTreeObject currentSection=(SectionTreeObject)currentSelection.getUserObject();
				currentSection.whenClickedInTree();
			} catch (Exception e) {}
			try {
				AdjustImageTreeObject  currentAdjustImage=(AdjustImageTreeObject)currentSelection.getUserObject();
				currentAdjustImage.whenClickedInTree();
			} catch (Exception e) {}
			try {
				SetLeftRightBorderTreeObject currentSetLeftRightBorder=(SetLeftRightBorderTreeObject)currentSelection.getUserObject();
				currentSetLeftRightBorder.whenClickedInTree();
			} catch (Exception e) {}
			try {
				UdaTreeObject currentUdaObject=(UdaTreeObject)currentSelection.getUserObject();
				currentUdaObject.whenClickedInTree();
			} catch (Exception e) {}
			try {
				tissueDetection_middlePanel=(TissueDetection_MiddlePanel)currentSelection.getUserObject();
				tissueDetection_middlePanel.whenClickedInTree();
			} catch (Exception e) {}
			try {
				conversion_middlePanel=(Conversion_MiddlePanel)currentSelection.getUserObject();
				conversion_middlePanel.whenClickedInTree();				
			} catch (Exception e) {}
			try {
				subjectResults_middlePanel=(SubjectResults_MiddlePanel)currentSelection.getUserObject();
				subjectResults_middlePanel.whenClickedInTree();				
			} catch (Exception e) {}
			try {
				sectionResults_middlePanel=(SectionResults_MiddlePanel)currentSelection.getUserObject();
				sectionResults_middlePanel.whenClickedInTree();				
			} catch (Exception e) {}
			
			// Collapsing rows and resetting the selection below would fire selection events.
			// Detaching the listener stops them re-entering this method until it is attached
			// again.
			tree.removeTreeSelectionListener(this);
			
			//fold or unfold tree:
			TreePath selectionPath=tree.getSelectionPath();
			int rowCount=tree.getRowCount();
			// Runs from the last row up to row 0. Collapsing a row only shifts the rows after it,
			// so the lower indices still to be visited stay valid. Starting at rowCount, one past
			// the end, is absorbed by the catch.
			for(int i=rowCount;i>-1;--i){
				try{
					tree.collapseRow(i);
				}catch(Exception error){
				}
			}
			// Re-expands just the ancestors of the selection, leaving only its branch open.
			tree.makeVisible(selectionPath);
			tree.setSelectionPath(selectionPath);			
			tree.addTreeSelectionListener(this);
			upperScrollPane.requestFocus();
		}
		
		/**
		 * The node's label comes from SubjectTreeObject.toString(), which reads subjectNameList.
		 */
		public void addSubjectToTree(int i, String subject){
			subjectLeafs[i]=new DefaultMutableTreeNode();
			subjectLeafs[i].setUserObject(new SubjectTreeObject(i));
			projectLeaf.add(subjectLeafs[i]);
		}
		
		/**
		 * Children of a section are added in this order: Adjust image, Set Left-Right Border, then
		 * one node per UDA in index order. subjectLeafs[subjectNumber] must already exist.
		 */
		public void addSectionToTree(int subjectNumber, int sectionNumber){
			sectionLeafs[subjectNumber][sectionNumber]=new DefaultMutableTreeNode();			
			sectionLeafs[subjectNumber][sectionNumber].setUserObject(new SectionTreeObject(subjectNumber,sectionNumber));
			subjectLeafs[subjectNumber].add(sectionLeafs[subjectNumber][sectionNumber]);
			adjustImageLeafs[subjectNumber][sectionNumber]=new DefaultMutableTreeNode();
			adjustImageLeafs[subjectNumber][sectionNumber].setUserObject(new AdjustImageTreeObject(subjectNumber,sectionNumber));
			sectionLeafs[subjectNumber][sectionNumber].add(adjustImageLeafs[subjectNumber][sectionNumber]);
			setLeftRightBorderLeafs[subjectNumber][sectionNumber]=new DefaultMutableTreeNode();
			setLeftRightBorderLeafs[subjectNumber][sectionNumber].setUserObject(new SetLeftRightBorderTreeObject(subjectNumber,sectionNumber));
			sectionLeafs[subjectNumber][sectionNumber].add(setLeftRightBorderLeafs[subjectNumber][sectionNumber]);
			
			for(int i=0;i<myProjectData.numberOfUDA;++i){
				udaLeafs[subjectNumber][sectionNumber]=new DefaultMutableTreeNode();
				udaLeafs[subjectNumber][sectionNumber].setUserObject(new UdaTreeObject(subjectNumber,sectionNumber,i));
				sectionLeafs[subjectNumber][sectionNumber].add(udaLeafs[subjectNumber][sectionNumber]);
			}
			
		}
		
		public void expandTree(){			
			// Row 0 is the project root. Expanding it shows only its direct children.
			tree.expandRow(0);
		}	
	}
	
	//inner class
	private class SubjectTreeObject{
		
		int subjectNumber;
		
		public SubjectTreeObject(int subject){
			subjectNumber=subject;
		}
		
		public void whenClickedInTree(){			
			subject_middlePanel.whenClickedInTree(subjectNumber);			
		}
		
		public String toString(){
			return myProjectData.subjectNameList[subjectNumber];
		}
	}

	//inner class
	private class SectionTreeObject{
		
		int subjectNumber;
		int sectionNumber;
		
		public SectionTreeObject(int subject,int section){
			subjectNumber=subject;
			sectionNumber=section;
		}
		
		public void whenClickedInTree(){
			section_middlePanel.whenClickedInTree(subjectNumber,sectionNumber);
			
		}
		
		public void whenLeftInTree(){
			section_middlePanel.whenLeftInTree(subjectNumber,sectionNumber);
				
		}
		
		public String toString(){
			String temp = myProjectData.sectionName[subjectNumber][sectionNumber];
			return temp;
		}
	}
	
	//inner class
	public class AdjustImageTreeObject{
		
		int subjectNumber;
		int sectionNumber;
		
		public AdjustImageTreeObject(int initSubjectNumber , int initSectionNumber){
			subjectNumber=initSubjectNumber;
			sectionNumber=initSectionNumber;
		}
		public void whenClickedInTree(){
			adjustImage_middlePanel.whenClickedInTree(subjectNumber,sectionNumber);
		}
		
		public void whenLeftInTree(){
			adjustImage_middlePanel.whenLeftInTree();
		}
				
		public String toString(){
			String temp=new String("Adjust image");
			return 	temp;	
		}
	}
	
	//inner class
	public class SetLeftRightBorderTreeObject{
		
		int subjectNumber;
		int sectionNumber;
		
		public SetLeftRightBorderTreeObject(int initSubjectNumber, int initSectionNumber){
			subjectNumber=initSubjectNumber;
			sectionNumber=initSectionNumber;
		}		
		public void whenClickedInTree(){
			lr_divideMiddlePanel.whenClickedInTree(subjectNumber,sectionNumber);
		}		
		public void whenLeftInTree(){
			lr_divideMiddlePanel.whenLeftInTree();
		}
		public String toString(){
			String temp=new String("Set Left-Right Border");
			return temp;		
		}
	}
	
	//inner class
	public class UdaTreeObject{
		
		int subjectNumber;
		int sectionNumber;
		int UDAnumber;
		
		public UdaTreeObject(int initSubject , int initSection , int initUDAnumber){
			subjectNumber=initSubject;
			sectionNumber=initSection;
			UDAnumber=initUDAnumber;
		}		
		public String toString(){
			String temp=myProjectData.UDAnames[UDAnumber];
			return temp;
		}
		public void whenClickedInTree(){
			uda_middlePanel.whenClickedInTree(subjectNumber,sectionNumber,UDAnumber);
		}		
		public void whenLeftInTree(){
			uda_middlePanel.whenLeftInTree();
		}		
	}
			
	//inner class
	private class SectionResults_MiddlePanel extends JPanel{
		
		JTable table=new JTable();
		String [] columnNames;
		String resultsForClipboard;
		
		public SectionResults_MiddlePanel(){
			table=new JTable();			
		}
		
		public void updateTable(){
			
			sectionResults_middlePanel.remove(table);
						
			int numberOfUDA = myProjectData.numberOfUDA;
			
			// There are 15 fixed columns plus a pixel column and an mm2 column per UDA. With 2
			// UDAs that gives 19 columns, and UDA 1 fills columns 17 and 18.
			columnNames=new String[15+2*numberOfUDA];
			columnNames[0]="Subject";
			columnNames[1]="Section";
			columnNames[2]="Bregma";
			columnNames[3]="Tissue Pixels";
			columnNames[4]="Tissue mm2" ;
			columnNames[5]="Left Tissue Pixels";
			columnNames[6]="Left Tissue mm2";
			columnNames[7]="Right Tissue Pixels";
			columnNames[8]="Right Tissue mm2";
			columnNames[9]="Ventricle pixels";
			columnNames[10]="Ventricle mm2";
			columnNames[11]="Left Ventricle Pixels";
			columnNames[12]="Left Ventricle mm2";
			columnNames[13]="Right Ventricle Pixels";
			columnNames[14]="Right Ventricle mm2";
			
			for(int i = 0 ; i<numberOfUDA ; ++i){
				columnNames[15+2*i] = new String(myProjectData.UDAnames[i] + " Pixels");
				columnNames[16+2*i] = new String(myProjectData.UDAnames[i] + " mm2");
			}
			
			removeAll();
			// The table displays the rounded results, while the clipboard text uses
			// sectionResultsObject.
			table = new JTable(myProjectData.roundedSectionResultsObject , columnNames);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			TableColumn column = null;
			for (int i = 0; i < 15+2*numberOfUDA; i++) {
			    column = table.getColumnModel().getColumn(i);
			    column.setPreferredWidth(150);
			}			
			JScrollPane scrollPane = new JScrollPane(table);
			
			// The table's scroll pane replaces the left side of the split. whenLeftInTree puts
			// middleScrollPane back. firstSplitPane must be assigned before this runs.
			firstSplitPane.setLeftComponent(scrollPane);
			int screenWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			// The multiplication comes before the integer division. A 1920 px wide screen gives
			// 1920*14/20 = 1344.
			firstSplitPane.setDividerLocation(screenWidth*14/20);
		}
		
		/**
		 * Builds tab-separated text (char 9 between cells, char 10 before each row) that
		 * spreadsheets paste as a grid: a header row, then one row per section. The last column of
		 * each row gets no trailing tab.
		 */
		public void createClipboardString() {
			String string=new String("");
			String temp=new String("");
			int numberOfUDA=myProjectData.numberOfUDA;
			
			for(int i=0;i<15+2*numberOfUDA;++i){
				try{
				temp=columnNames[i];
				string=string+temp;
				if(i!=15+2*numberOfUDA-1){string=string+(char)9;}
				}
				catch(Exception e){}				
			}
			for(int i=0;i<myProjectData.totalNumberOfSections;++i){
				string=string+(char)10;
				for(int j=0;j<15+2*numberOfUDA;++j){
					try{
						temp=myProjectData.sectionResultsObject[i][j].toString();
						string=string+temp;
						if(j!=15+2*numberOfUDA-1){string=string+(char)9;}
					}
					catch(Exception e){}					
				}				
			}			
			resultsForClipboard=string;
		}		
		
		public void copyToClipboard(){
			createClipboardString();			
			StringSelection stringToClipboard = new StringSelection(resultsForClipboard);			
			Toolkit toolkit = Toolkit.getDefaultToolkit();			 
			Clipboard cp = toolkit.getSystemClipboard();
			// No ClipboardOwner is given, so nothing is told when another program replaces the
			// contents.
			cp.setContents(stringToClipboard,null);
		}
		
		public String toString(){
			return new String("Section Results");
		}
				
		public void whenClickedInTree(){
			// The wait cursor covers the table rebuild and is swapped for the custom cursor at the
			// end.
			myMethods.setWaitCursor();
			updateTable();
			
			// A viewport holds a single view, so adding a panel replaces the one shown before.
			middleScrollPane.getViewport().add(sectionResults_middlePanel);
			rightScrollPane.getViewport().add(sectionResults_rightSidePanel);		
			
			// The label colours are set only here, so they reflect the flags as of the last time
			// this node was clicked.
			if(myProjectData.conversionIsUpdated){
				sectionResults_rightSidePanel.conversionWarning.setForeground(Color.green);
				sectionResults_rightSidePanel.conversionWarning.setText("Conversion updated");
			}
			else{
				sectionResults_rightSidePanel.conversionWarning.setForeground(Color.red);
				sectionResults_rightSidePanel.conversionWarning.setText("Conversion not updated");
			}
			
			if(myProjectData.allLevelsContinous){
				sectionResults_rightSidePanel.continousLevelsWarning.setForeground(Color.green);
				sectionResults_rightSidePanel.continousLevelsWarning.setText("All levels continous");
			}
			else{
				sectionResults_rightSidePanel.continousLevelsWarning.setForeground(Color.red);
				sectionResults_rightSidePanel.continousLevelsWarning.setText("Levels have to be continous");
			}
			
				myMethods.setCustomCursor();			
		}
		
		public void whenLeftInTree(){
			firstSplitPane.setLeftComponent(middleScrollPane);		
			int screenWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			firstSplitPane.setDividerLocation(screenWidth*14/20);
		}
	}
	
	public class SectionResults_RightSidePanel extends JPanel implements ActionListener{
		
		JButton copyToClipboardButton;
		JLabel conversionWarning = new JLabel("Conversion not updated");
		JLabel continousLevelsWarning = new JLabel("All levels continous");
		/**
		 * A single-column layout. The button sits at the top and the two warning labels stack
		 * below it.
		 */
		public SectionResults_RightSidePanel(){
			copyToClipboardButton=new JButton("Copy to clipboard");
			copyToClipboardButton.addActionListener(this);
			conversionWarning.setForeground(Color.red);
			
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridx=0;
			c.gridy=0;
			c.gridwidth=1;
			
			c.insets = new Insets(10,5,5,5);
			c.anchor=GridBagConstraints.PAGE_START;			
			add(copyToClipboardButton,c);

			c.insets = new Insets(30,5,5,5);			
			c.gridy++;			
			add(conversionWarning,c);
			
			c.insets = new Insets(30,5,5,5);
			c.gridy++;			
			// The last row takes all the spare vertical space, keeping the three components packed
			// at the top.
			c.weighty=1.0;
			add(continousLevelsWarning,c);			
		
		}
		
		public void actionPerformed(ActionEvent e){
			if(e.getSource()==copyToClipboardButton){
				sectionResults_middlePanel.copyToClipboard();
			}			
		}
	}
	

}
