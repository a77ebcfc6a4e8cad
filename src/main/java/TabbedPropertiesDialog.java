/*
 * Builds and drives a modal Swing dialog that shows a printer's general properties, its installed
 * fonts, its CID fonts and CMap files, and a few advanced settings, with actions to remove fonts,
 * print samples or a font list, and format the printer disk. The constructor builds the widgets
 * through createPropsDialog. getPrinterProperties starts a background fetch that sets
 * gotPropsFlag, while run advances the main frame's progress bar until that flag is set or the
 * timeout passes, then calls setVisible(true), which reaches the overridden show. show either
 * fills the tabs from fdl.prtProps and displays the dialog, or reports the error held in errCode.
 * Removals run on worker threads that refresh prtProps from the printer's reply and rebuild the
 * lists, and the isOpened flag keeps a second removal from starting while one is in progress.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Several fields here are written by worker threads and read by the event thread or by run:
 * gotPropsFlag, errCode, printerPropertiesStatus, isOpened and pmd. Any new caller has to keep the
 * order in which these are set and read.
 */
public class TabbedPropertiesDialog extends JDialog implements Runnable, ListCallbackInt {

    /**
     * The constructor casts this owner to FontDownloaderMainFrame, so passing any other JFrame
     * fails there with a ClassCastException.
     */
    JFrame parent;
    JTabbedPane tabbedPane;
    JButton okButton;
    JButton applyButton;
    JButton cancelButton;
    /**
     * Holds the same object as this. Anonymous listeners use it to reach the dialog, because a
     * bare this inside them would mean the listener.
     */
    TabbedPropertiesDialog propDialog;
    /**
     * Main frame whose prtProps holds all the printer data the tabs read. This dialog also drives
     * its status panel, progress bar and busy flags.
     */
    FontDownloaderMainFrame fdl;

    /**
     * Size of the rigid area placed at the top of the content pane, which leaves a 10 px gap above
     * the tabs.
     */
    final Dimension labelvpad = new Dimension(1, 10);
    /**
     * Positions of the two tabs createPropsDialog always adds: general at 0 and font list at 1.
     * show appends the CID, CMap and Advanced tabs after them.
     */
    static int TAB_INDEX_0 = 0;
    static int TAB_INDEX_1 = 1;
    static int TAB_INDEX_2 = 2;

    /**
     * Starting size of the dialog and also the smallest size the constructor's resize listener
     * allows. layoutGenProperties is first called with WIDTH.
     */
    static int WIDTH = 535;
    static int HEIGHT = 450;

    /**
     * Fixed pixel sizes used by CIDPanelLayout and CMapPanelLayout to place each Remove button and
     * its scroll pane.
     */
    static int BUTTON_PADDING = 12;
    static int BUTTON_WIDTH = 87;
    static int BUTTON_HEIGHT = 37;
    static int PADDING_LEFT = 12;
    public static int COL1_WIDTH = 150;
    public static int COL2_WIDTH = 60;

    // Font list panel
    DefaultListSelectionModel rowSelector;
    /**
     * Font list view. Its three columns are built by hand in createFontListTable, and
     * FontListPanelLayout sizes them.
     */
    PrinterTable fontListTable;
    JTableHeader header = null;
    TableModel tm;
    /**
     * Model behind fontListTable. FillTable loads it, and the selection listener reads column 2
     * (the location text) from it.
     */
    SortableTable sortableModel;
    Vector columnIds;
    TableColumn col1;
    TableColumn col2;
    TableColumn col3;
    JScrollPane CIDScroll;
    JButton removeCIDFont;
    FontDownloaderList cidList;
    JLabel cidLabel;
    /**
     * Mirrors prtProps.CIDFontArray. createCIDFontPanel fills it, and RemoveCIDThread rebuilds it
     * after each removal.
     */
    public DefaultListModel dlmCID;

    JScrollPane CMapScroll;
    JButton removeCmap;
    FontDownloaderList cmapList;
    JLabel cmapLabel;
    /**
     * Mirrors prtProps.CMAPArray. createCMapFilesPanel fills it, and RemoveCMapThread rebuilds it.
     */
    public DefaultListModel dlmCMAP;

    JPanel generalPanel;
    JPanel fontPanel;
    JPanel advancedPanel;
    public DefaultListModel defListModel;

    // general panel
    JLabel diskSizeLabel;
    JLabel availDiskLabel;
    JLabel totalRamLabel;
    /**
     * Value cells of the general tab. Every call to layoutGenProperties replaces them with new
     * panels, so displayGeneralProperties has to run after it to fill them again.
     */
    PropertiesTextPanel psInterpreter;
    PropertiesTextPanel psLevel;
    PropertiesTextPanel type42Fonts;
    PropertiesTextPanel type11Fonts;
    PropertiesTextPanel totalMemory;
    PropertiesTextPanel numDisks;
    PropertiesTextPanel diskSize;
    PropertiesTextPanel availDisk;
    PropertiesTextPanel product;
    PropertiesTextPanel totalPages;

    /**
     * Guard against overlapping removals. The remove actions return early while it is true and set
     * it true before they start. ProgressMonitorThread sets it back to false, and so does a
     * declined font-removal confirmation.
     */
    public Boolean isOpened = new Boolean(false);
    // advanced panel
    ButtonGroup buttongroup;
    JRadioButton decButton;
    JRadioButton hexButton;
    JComboBox paperChoice;
    JLabel exitPasswdLabel;

    JLabel fontListStatus;
    JPanel statusPanel;
    JButton printSampleButton;
    JButton printListButton;
    JButton removeFontButton;
    JScrollPane fontListScrollPane;
    JTextField exitServerPasswdTextfield;
    JButton formatDiskButton;

    String PSINTERPRETER = "PSINTERPRETER";
    String PSLEVEL = "PSLEVEL";
    String TYPE42SUPPORT = "TYPE42SUPPORT";
    String TOTALMEM = "TOTALMEM";
    String AVAILMEM = "AVAILMEM";
    String NUMDISKS = "NUMDISKS";
    String DISKSIZE = "DISKSIZE";
    /**
     * Blank text the status label starts with, so the label already has a width before any status
     * is shown.
     */
    String EMPTY_STRING = "                                                ";
    boolean controlkey = false;

    PrinterProperties prtProps;
    JProgressBar statusBar;
    /**
     * Progress dialog for the removal in progress. A remove action creates it,
     * ProgressMonitorThread shows it, and the worker thread calls setTrue on it when it is done.
     */
    ProgressMonitorDialog pmd;

    /**
     * Set to true by GetPrinterPropertiesThread once the fetch has ended, whether it succeeded or
     * not. run polls it to stop the progress loop.
     */
    Boolean gotPropsFlag;
    /**
     * True only when the fetch returned 0 and produced a non-null allFonts. run picks its status
     * message from this flag.
     */
    boolean printerPropertiesStatus = false;
    /**
     * While true, the next resize of tabbedPane is skipped once. run and show set it right before
     * the dialog becomes visible.
     */
    boolean firstTimeFlag;

    /**
     * errCode picks the branch in show. NO_ERROR fills and shows the dialog, and every other value
     * shows an error box instead.
     */
    private static final int NO_ERROR = 0;
    private static final int ERR_DRIVER = 1;
    private static final int ERR_TIMEOUT = 2;
    private static final int ERR_FORMAT = 3;
    int errCode = NO_ERROR;
    /**
     * Loaded lazily by getMessage on the first lookup.
     */
    ResourceBundle bundle;

    /**
     * Builds every widget but neither fills nor shows the dialog; the printer data arrives later
     * through getPrinterProperties and run. The constructor marks the main frame and its printer
     * table busy, and run clears both flags.
     */
    public TabbedPropertiesDialog(JFrame parent, PrinterProperties prtProps) {
        super(parent, true);
        setTitle(getMessage("tabbedpropertiesdialog.printer_properties"));
        this.prtProps = prtProps;
        this.parent = parent;
        fdl = (FontDownloaderMainFrame) parent;
        propDialog = this;

        getContentPane().setLayout(new BorderLayout());
        setSize(WIDTH, HEIGHT);
        Dimension dim = parent.getSize();
        // Places the dialog directly under the owner frame. For example, a frame at (100, 50) that
        // is 300 px tall puts the dialog at (100, 350).
        setLocation(parent.getLocation().x, parent.getLocation().y + dim.height);

        // Must come before the lines below, because it creates tabbedPane, sortableModel and the
        // OK/Cancel buttons they use.
        createPropsDialog();

        RepaintManager repaintManager = RepaintManager.currentManager(tabbedPane);
        if (!repaintManager.isDoubleBufferingEnabled()) {
            repaintManager.setDoubleBufferingEnabled(true);
        }

        gotPropsFlag = new Boolean(false);
        fdl.setBusy(true);
        fdl.prtList.prtTable.setBusy(true);

        columnIds = new Vector();
        columnIds.addElement(new String(getMessage("tabbedpropertiesdialog.name")));
        columnIds.addElement(new String(getMessage("tabbedpropertiesdialog.type")));
        columnIds.addElement(new String(getMessage("tabbedpropertiesdialog.location")));
        // These header names are passed again by FillTable to setDataVector, so the model's column
        // ids stay the same on every reload.
        sortableModel.setColumnIdentifiers(columnIds);

        // Enforces a minimum size by growing any dimension that falls short. For example, a resize
        // to 500x600 is reset to 535x600.
        addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent e) {
                JDialog dialog = (JDialog) e.getComponent();
                Dimension windim = dialog.getSize();
                if (windim.width < WIDTH || windim.height < HEIGHT) {
                    setSize(Math.max(windim.width, WIDTH), Math.max(windim.height, HEIGHT));
                }
            }
        });

        // Escape clicks Cancel and Ctrl+Enter clicks OK from anywhere in the window. Both buttons
        // already exist at this point, because createPropsDialog created them.
        if (cancelButton != null) {
            cancelButton.registerKeyboardAction(
                    new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                            cancelButton.doClick();
                        }
                    },
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        if (okButton != null) {
            okButton.registerKeyboardAction(
                    new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                            okButton.doClick();
                        }
                    },
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    /**
     * Rebuilds the font table from prtProps.allFonts with one row per font, in array order: name,
     * type text, location text. It then sets the button states from the result. RemoveFontListener
     * relies on that order when it maps row numbers back to allFonts.
     */
    public void FillTable() {
        if (fdl.prtProps.allFonts != null) {
            Vector fontData = new Vector();
            for (int i = 0; i < fdl.prtProps.allFonts.length; i++) {
                Vector record = new Vector();
                String fontName = fdl.prtProps.allFonts[i].name;
                String fontType;
                String where;

                // ADOBE and OTHER both show the same PostScript label. Any type not listed falls
                // to the unknown label.
                switch (fdl.prtProps.allFonts[i].type) {
                    case FontInfo.COMPOSITE:
                        fontType = getMessage("tabbedpropertiesdialog.postscript_composite");
                        break;
                    case FontInfo.ADOBE:
                        fontType = getMessage("tabbedpropertiesdialog.postscript");
                        break;
                    case FontInfo.OTHER:
                        fontType = getMessage("tabbedpropertiesdialog.postscript");
                        break;
                    case FontInfo.TRUETYPE:
                        fontType = getMessage("tabbedpropertiesdialog.truetype");
                        break;
                    case FontInfo.ARIES:
                        fontType = getMessage("tabbedpropertiesdialog.aries");
                        break;
                    default:
                        fontType = getMessage("tabbedpropertiesdialog.unknown");
                }
                // The location column holds localized text, not the code. Later ROM checks compare
                // against getMessage("tabbedpropertiesdialog.rom"), so this mapping and those
                // checks must use the same key.
                switch (fdl.prtProps.allFonts[i].where) {
                    case FontInfo.SCSI_DISK_0:
                        where = getMessage("tabbedpropertiesdialog.scsi_disk_0");
                        break;
                    case FontInfo.SCSI_DISK_1:
                        where = getMessage("tabbedpropertiesdialog.scsi_disk_1");
                        break;
                    case FontInfo.SCSI_DISK_2:
                        where = getMessage("tabbedpropertiesdialog.scsi_disk_2");
                        break;
                    case FontInfo.SCSI_DISK_3:
                        where = getMessage("tabbedpropertiesdialog.scsi_disk_3");
                        break;
                    case FontInfo.SCSI_DISK_4:
                        where = getMessage("tabbedpropertiesdialog.scsi_disk_4");
                        break;
                    case FontInfo.SCSI_DISK_5:
                        where = getMessage("tabbedpropertiesdialog.scsi_disk_5");
                        break;
                    case FontInfo.SCSI_DISK_6:
                        where = getMessage("tabbedpropertiesdialog.scsi_disk_6");
                        break;
                    case FontInfo.SCSI_DISK_7:
                        where = getMessage("tabbedpropertiesdialog.scsi_disk_7");
                        break;
                    case FontInfo.GENERIC_DISK:
                        where = getMessage("tabbedpropertiesdialog.disk");
                        break;
                    case FontInfo.RAM:
                        where = getMessage("tabbedpropertiesdialog.ram");
                        break;
                    case FontInfo.ROM:
                        where = getMessage("tabbedpropertiesdialog.rom");
                        break;
                    case FontInfo.UNKNOWN:
                        where = getMessage("tabbedpropertiesdialog.unkown");
                        break;
                    default:
                        where = getMessage("tabbedpropertiesdialog.unrecognized");
                        break;
                }
                record.addElement(fontName);
                record.addElement(fontType);
                record.addElement(where);
                fontData.addElement(record);
            }

            // Replaces all rows. col1 to col3 survive because createFontListTable turned off
            // auto-creation of columns from the model.
            sortableModel.setDataVector(fontData, columnIds);
            fontListTable.setBackground(Color.white);
            // Select the first row after a reload, when there is one, so the table starts with a
            // selection.
            if (fontData.size() > 0) rowSelector.setSelectionInterval(0, 0);
            // Passes the freshly loaded rows to the model as its unsorted data.
            Vector fontRows = sortableModel.getDataVector();
            sortableModel.setUnsortedDataVector(fontRows);
        }

        // Print Sample and Print List are enabled only when the table has at least one row. This
        // also runs when allFonts is null, using whatever rows remain.
        if (sortableModel.getRowCount() > 0) {
            printSampleButton.setEnabled(true);
            printListButton.setEnabled(true);
        } else {
            printSampleButton.setEnabled(false);
            printListButton.setEnabled(false);
        }
        int selectedRow = fontListTable.getSelectedRow();
        // With no fonts there is no row to remove, even if row 0 is still selected.
        if (selectedRow < 0 || selectedRow >= sortableModel.getRowCount()) {
            removeFontButton.setEnabled(false);
            return;
        }
        // A selected row located in ROM cannot be removed, so Remove stays off for it.
        String where = (String) sortableModel.getValueAt(selectedRow, 2);
        if (where.equals(getMessage("tabbedpropertiesdialog.rom"))) {
            removeFontButton.setEnabled(false);
        } else {
            removeFontButton.setEnabled(true);
        }
    }

    /**
     * Left empty: a double click reported through this callback takes no action.
     */
    public void MouseDoubleClicked() {
    }

    /**
     * The CID and CMap lists receive this dialog at construction and report selection changes
     * here. Only the list that has focus updates its own Remove button, which is enabled while
     * that list has any selection. numElements is not read.
     */
    public void SetSelectedCount(int numElements) {
        if (cidList != null && cidList.hasFocus()) {
            if (cidList.getSelectedIndex() == -1) {
                removeCIDFont.setEnabled(false);
            } else {
                removeCIDFont.setEnabled(true);
            }
        }
        if (cmapList != null && cmapList.hasFocus()) {
            if (cmapList.getSelectedIndex() == -1) {
                removeCmap.setEnabled(false);
            } else {
                removeCmap.setEnabled(true);
            }
        }
    }

    /**
     * Wires the table selection, OK and Cancel. It must run after rowSelector and both buttons
     * exist, which is why createPropsDialog calls it last in its construction sequence.
     */
    void addActions() {
        rowSelector.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                int[] selectedRows = fontListTable.getSelectedRows();
                if (selectedRows.length == 0) {
                    removeFontButton.setEnabled(false);
                    return;
                }

                // Remove is enabled only when no selected row is in ROM.
                for (int i = 0; i < selectedRows.length; i++) {
                    String where = (String) sortableModel.getValueAt(selectedRows[i], 2);

                    if (where.equals(getMessage("tabbedpropertiesdialog.rom"))) {
                        removeFontButton.setEnabled(false);
                        break;
                    } else {
                        removeFontButton.setEnabled(true);
                    }
                }
                // The status line shows a count only for multi-row selections, for example
                // "…selected:3"; otherwise it is cleared.
                if (selectedRows.length > 1) {
                    displayStatus(getMessage("tabbedpropertiesdialog.number_of_fonts_selected:")
                            + selectedRows.length);
                } else {
                    displayStatus("");
                }
            }
        });

        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // OK stores the trimmed password in prtProps before hiding. Cancel does not, so
                // the password reaches prtProps only through OK, Enter in the field, or Format
                // Disk.
                String passwd = exitServerPasswdTextfield.getText().trim();
                fdl.prtProps.setExitServerPasswd(passwd);
                fdl.statusPanel.displayStatus(" ");
                propDialog.setVisible(false);
                return;
            }
        });
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fdl.statusPanel.displayStatus(" ");
                propDialog.setVisible(false);
                return;
            }
        });
    }

    /**
     * Builds the sample-page box: a radix choice and a paper-size combo. PrintSampleListener reads
     * both at print time.
     */
    JPanel createAdvancedPanel() {
        JPanel sampleConfPanel = new JPanel();
        sampleConfPanel.setLayout(new BoxLayout(sampleConfPanel, BoxLayout.X_AXIS));

        buttongroup = new ButtonGroup();
        // Decimal is selected by default. The ButtonGroup keeps exactly one of the two buttons
        // selected.
        decButton = new JRadioButton(getMessage("tabbedpropertiesdialog.decimal"), true);
        hexButton = new JRadioButton(getMessage("tabbedpropertiesdialog.hexadecimal"));

        buttongroup.add(decButton);
        buttongroup.add(hexButton);

        sampleConfPanel.add(decButton);
        sampleConfPanel.add(hexButton);

        JPanel label1panel = new JPanel();
        label1panel.setLayout(new BoxLayout(label1panel, BoxLayout.X_AXIS));
        label1panel.add(new JLabel(getMessage("tabbedpropertiesdialog.sample_page_radix")));
        label1panel.setBorder(new EmptyBorder(26, 5, 0, 0));

        JPanel topPanel1 = new JPanel();
        topPanel1.setLayout(new BoxLayout(topPanel1, BoxLayout.X_AXIS));
        topPanel1.add(label1panel);
        topPanel1.add(Box.createRigidArea(new Dimension(10, 1)));
        topPanel1.add(sampleConfPanel);

        JPanel topPanel = new JPanel(false);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        topPanel.setLayout(gbl);
        topPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbl.setConstraints(topPanel1, gbc);
        topPanel.add(topPanel1);

        JPanel lowerPanel = new JPanel();
        lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.X_AXIS));

        paperChoice = new JComboBox();
        JPanel label2panel = new JPanel();
        label2panel.setLayout(new BoxLayout(label2panel, BoxLayout.X_AXIS));
        label2panel.setBorder(new EmptyBorder(0, 17, 0, 25));
        label2panel.add(new JLabel(getMessage("tabbedpropertiesdialog.sample_page_size")));
        lowerPanel.add(label2panel);
        lowerPanel.add(paperChoice);

        // PrintSampleListener passes the selected index, not the text, as the paper type. The
        // order here therefore defines what each index means: 0 letter, 1 legal, 2 A4.
        paperChoice.addItem(PrinterProperties.US_LETTER_PAPERSIZE_STR);
        paperChoice.addItem(PrinterProperties.US_LEGAL_PAPERSIZE_STR);
        paperChoice.addItem(PrinterProperties.A4_PAPERSIZE_STR);

        lowerPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
        JPanel combinedPanel = new JPanel();
        combinedPanel.setLayout(new BoxLayout(combinedPanel, BoxLayout.Y_AXIS));
        combinedPanel.add(topPanel);
        combinedPanel.add(lowerPanel);

        combinedPanel.setBorder(new TitledBorder(new EtchedBorder(),
                getMessage("tabbedpropertiesdialog.sample_page_configuration")));

        return combinedPanel;
    }

    /**
     * show calls this only when CIDFontArray is non-empty, so selecting index 0 always hits an
     * element.
     */
    JPanel createCIDFontPanel() {
        JPanel panel = new JPanel();
        removeCIDFont = new JButton(getMessage("tabbedpropertiesdialog.remove"));
        dlmCID = new DefaultListModel();
        cidList = new FontDownloaderList(dlmCID, propDialog);
        cidLabel = new JLabel(getMessage("tabbedpropertiesdialog.cid_fonts:"));
        CIDScroll = new JScrollPane(cidList);
        for (int i = 0; i < fdl.prtProps.CIDFontArray.length; i++) {
            dlmCID.addElement(
                    fdl.prtProps.CIDFontArray[i]);
        }

        cidList.setSelectedIndex(0);

        // The CIDPanelLayout constructor adds removeCIDFont, CIDScroll and cidLabel to the panel,
        // so all three must be created before this line.
        panel.setLayout(new CIDPanelLayout(panel));

        removeCIDFont.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Returns at once if another removal already holds the guard, then claims the
                // guard for this one.
                synchronized (isOpened) {
                    if (isOpened.booleanValue()) {
                        return;
                    }
                }
                synchronized (isOpened) {
                    isOpened = new Boolean(true);
                }
                int[] selRows = cidList.getSelectedIndices();
                int numfonts = selRows.length;

                // pmd is assigned before both threads start, because ProgressMonitorThread and
                // RemoveCIDThread each read it.
                pmd = new ProgressMonitorDialog(propDialog,
                        getMessage("tabbedpropertiesdialog.removing_font_dot__dot__dot_"));
                pmd.setTitle(getMessage("tabbedpropertiesdialog.progress:_removing_cid_font"));
                new ProgressMonitorThread(TabbedPropertiesDialog.this).start();
                // Copies the selected names on the event thread now, before the worker clears and
                // refills dlmCID.
                String[] files = new String[numfonts];
                for (int i = 0; i < numfonts; i++) {
                    int FontIndex = selRows[i];
                    files[i] = (String) dlmCID.getElementAt(FontIndex);
                }
                new RemoveCIDThread(TabbedPropertiesDialog.this, files).start();
            }
        });
        return panel;
    }

    /**
     * Same flow as createCIDFontPanel, but for CMap files: the list is filled from CMAPArray, and
     * removal goes through RemoveCMapThread.
     */
    JPanel createCMapFilesPanel() {
        JPanel panel = new JPanel();
        removeCmap = new JButton(getMessage("tabbedpropertiesdialog.remove"));
        dlmCMAP = new DefaultListModel();
        cmapList = new FontDownloaderList(dlmCMAP, propDialog);
        cmapLabel = new JLabel(getMessage("tabbedpropertiesdialog.cmap_files:"));
        CMapScroll = new JScrollPane(cmapList);
        for (int i = 0; i < fdl.prtProps.CMAPArray.length; i++) {
            dlmCMAP.addElement(fdl.prtProps.CMAPArray[i]);
        }

        cmapList.setSelectedIndex(0);
        panel.setLayout(new CMapPanelLayout(panel));

        removeCmap.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                synchronized (isOpened) {
                    if (isOpened.booleanValue()) {
                        return;
                    }
                }
                synchronized (isOpened) {
                    isOpened = new Boolean(true);
                }
                int[] selRows = cmapList.getSelectedIndices();
                int numfonts = selRows.length;

                pmd = new ProgressMonitorDialog(propDialog,
                        getMessage("tabbedpropertiesdialog.removing_font_dot__dot__dot_"));
                pmd.setTitle(getMessage("tabbedpropertiesdialog.progress:_removing_cmap_files"));
                new ProgressMonitorThread(TabbedPropertiesDialog.this).start();
                String[] files = new String[numfonts];
                for (int i = 0; i < numfonts; i++) {
                    int FontIndex = selRows[i];
                    files[i] = (String) dlmCMAP.getElementAt(FontIndex);
                }
                new RemoveCMapThread(TabbedPropertiesDialog.this, files).start();
            }
        });
        return panel;
    }

    /**
     * GridLayout(4, 1) with three buttons leaves one empty cell, so each button takes a quarter of
     * the column height. The listeners for these buttons are attached in createPropsDialog.
     */
    JPanel createFontListButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(4, 1));

        printSampleButton = new JButton(getMessage("tabbedpropertiesdialog.print_sample"));
        removeFontButton = new JButton(getMessage("tabbedpropertiesdialog.remove"));
        printListButton = new JButton(getMessage("tabbedpropertiesdialog.print_list"));

        printSampleButton.setMnemonic('S');
        printListButton.setMnemonic('L');

        buttonPanel.add(removeFontButton);
        buttonPanel.add(printSampleButton);
        buttonPanel.add(printListButton);

        buttonPanel.setBorder(new EmptyBorder(15, 15, 15, 15));

        JPanel outerPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbl.setConstraints(buttonPanel, gbc);
        outerPanel.add(buttonPanel);

        return outerPanel;
    }

    /**
     * Creates the selection model, model, table, hand-built columns and scroll pane for the font
     * list, plus Home/End key handling. FillTable, the listeners and FontListPanelLayout all use
     * the fields it sets.
     */
    public void createFontListTable() {
        rowSelector = new DefaultListSelectionModel();
        // Row 0 is selected from the start. The mode allows several separate ranges, so Remove and
        // Print Sample can act on many fonts at once.
        rowSelector.setSelectionInterval(0, 0);
        rowSelector.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        sortableModel = new SortableTable(0);
        fontListTable = new PrinterTable(sortableModel);
        fontListTable.setBackground(Color.white);
        fontListTable.setGridColor(Color.white);
        fontListTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Each TableColumn is bound to model column 0, 1 or 2, with 100 px as a first width.
        // FontListPanelLayout replaces these widths on every layout.
        col1 = new TableColumn(0, 100);
        col1.setIdentifier(new String(getMessage("tabbedpropertiesdialog.name")));
        col1.setHeaderValue(new String(getMessage("tabbedpropertiesdialog.name")));
        col2 = new TableColumn(1, 100);
        col2.setIdentifier(new String(getMessage("tabbedpropertiesdialog.type")));
        col2.setHeaderValue(new String(getMessage("tabbedpropertiesdialog.type")));
        col3 = new TableColumn(2, 100);
        col3.setIdentifier(new String(getMessage("tabbedpropertiesdialog.location")));
        col3.setHeaderValue(new String(getMessage("tabbedpropertiesdialog.location")));

        fontListTable.addColumn(col1);
        fontListTable.addColumn(col2);
        fontListTable.addColumn(col3);
        header = fontListTable.getTableHeader();
        header.setReorderingAllowed(false);
        header.setResizingAllowed(true);
        fontListTable.setTableHeader(header);

        // With auto-creation off, loading new data or column ids keeps col1 to col3 and their
        // widths, instead of building fresh columns from the model.
        fontListTable.setAutoCreateColumnsFromModel(false);
        fontListTable.setColumnSelectionAllowed(false);
        fontListTable.setBorder(new EmptyBorder(2, 2, 2, 2));
        fontListTable.setSelectionModel(rowSelector);
        fontListTable.setGridColor(Color.white);
        fontListTable.setBackground(Color.white);
        fontListTable.setCellSelectionEnabled(false);
        // Selected rows are drawn on black. The grid color matches the white background, so no
        // cell lines show.
        fontListTable.setSelectionBackground(Color.black);

        fontListScrollPane = new JScrollPane(fontListTable);
        fontListScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        fontListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        fontListTable.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                int key = e.getKeyCode();
                switch (key) {
                    // End selects only the last row and scrolls to it. For 12 rows, that selects
                    // row 11.
                    case KeyEvent.VK_END: {
                        int lastRow = fontListTable.getRowCount();
                        lastRow--;
                        int prevRow = lastRow;
                        int newRow = lastRow;
                        rowSelector.setSelectionInterval(prevRow, newRow);
                        Rectangle visRect = fontListTable.getCellRect(lastRow, 0, true);
                        fontListTable.scrollRectToVisible(visRect);
                        break;
                    }
                    // Home selects only row 0, scrolls it into view and repaints.
                    case KeyEvent.VK_HOME:
                        int prevRow = 0;
                        int newRow = 0;
                        rowSelector.setSelectionInterval(newRow, prevRow);
                        fontListTable.scrollRectToVisible(
                                fontListTable.getCellRect(0, 0, true));
                        repaint();
                        break;

                }
            }

            public void keyReleased(KeyEvent e) {
                int key = e.getKeyCode();
                switch (key) {
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds the general and font-list tabs, the Advanced panel (which is not added yet), and the
     * bottom buttons. The order matters: each custom layout's constructor adds components that
     * must already exist, and addActions needs the buttons and rowSelector.
     */
    void createPropsDialog() {
        tabbedPane = new JTabbedPane();
        generalPanel = layoutGenProperties(WIDTH);
        // Rebuilds the general tab at its new width whenever the tab pane is resized. The first
        // resize after firstTimeFlag is set is skipped.
        tabbedPane.addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent evt) {
                if (firstTimeFlag) {
                    firstTimeFlag = false;
                    return;
                }
                JTabbedPane tpane = (JTabbedPane) evt.getComponent();
                JPanel panel = (JPanel) tpane.getComponentAt(0);
                int panWidth = panel.getSize().width;
                panel.invalidate();
                panel.removeAll();
                // layoutGenProperties creates new value panels in the fields, so
                // displayGeneralProperties must follow to copy the printer data into them. The
                // rebuilt panel then replaces tab 0.
                panel = layoutGenProperties(panWidth);
                displayGeneralProperties();
                panel.validate();
                tpane.setComponentAt(0, panel);
                tpane.validate();
            }
        });

        defListModel = new DefaultListModel();
        JPanel flistButtonPanel = createFontListButtonPanel();
        RemoveFontListener removeFontListener = new RemoveFontListener(this);
        removeFontButton.addActionListener(removeFontListener);
        PrintSampleListener printSampleListener = new PrintSampleListener(this);
        printSampleButton.addActionListener(printSampleListener);
        // All three font buttons stay disabled until FillTable decides their state from the loaded
        // rows.
        printSampleButton.setEnabled(false);
        printListButton.setEnabled(false);
        removeFontButton.setEnabled(false);
        printListButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                fdl.prtProps.printFontList();
            }
        });

        JPanel topPanel = new JPanel(false);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        topPanel.setLayout(gbl);
        topPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        JPanel fontListPanel = new JPanel();
        // Must come before FontListPanelLayout, whose constructor adds fontListScrollPane to the
        // panel.
        createFontListTable();
        fontListPanel.setLayout(new FontListPanelLayout(fontListPanel));
        // The font list spans two grid columns with weight 1, so it takes all extra space. The
        // button column next to it has weight 0 and keeps its own width.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbl.setConstraints(fontListPanel, gbc);
        topPanel.add(fontListPanel);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbl.setConstraints(flistButtonPanel, gbc);
        topPanel.add(flistButtonPanel);

        statusPanel = new JPanel(false);
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
        statusPanel.add(fontListStatus = new JLabel(EMPTY_STRING));
        statusPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

        fontPanel = new JPanel();
        fontPanel.setLayout(new BorderLayout());
        fontPanel.add("Center", topPanel);
        fontPanel.add("South", statusPanel);

        // The Advanced panel is built here but added by show, after any CID and CMap tabs, so that
        // it ends up as the last tab.
        advancedPanel = new JPanel(false);
        advancedPanel.setLayout(new BorderLayout());
        advancedPanel.setBorder(new EmptyBorder(15, 15, 45, 15));

        exitServerPasswdTextfield = new JTextField();
        exitServerPasswdTextfield.setText(fdl.prtProps.getExitServerPasswd());
        exitServerPasswdTextfield.setBackground(Color.white);
        exitServerPasswdTextfield.setCaretPosition(0);

        JPanel exitServerPanel = new JPanel();

        exitServerPanel.setLayout(new BoxLayout(exitServerPanel, BoxLayout.X_AXIS));

        exitPasswdLabel = new JLabel(getMessage("tabbedpropertiesdialog.exitserver_password:"));

        formatDiskButton = new JButton(getMessage("tabbedpropertiesdialog.format_disk"));

        JPanel exitServerPasswdPanel = new JPanel();
        // The exitLayout constructor adds the text field, Format Disk button and label, all three
        // of which were created just above.
        exitServerPasswdPanel.setLayout(new exitLayout(exitServerPasswdPanel));
        exitServerPanel.setBorder(new EmptyBorder(10, 20, 10, 20));

        // Pressing Enter in the field stores the trimmed password immediately, without closing the
        // dialog.
        exitServerPasswdTextfield.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                String passwd = exitServerPasswdTextfield.getText().trim();
                fdl.prtProps.setExitServerPasswd(passwd);
            }
        });
        JPanel topAdvPanel = createAdvancedPanel();

        advancedPanel.add(topAdvPanel, "North");
        advancedPanel.add(exitServerPasswdPanel, "Center");

        tabbedPane.addTab(getMessage("tabbedpropertiesdialog.general_properties"), generalPanel);
        tabbedPane.addTab(getMessage("tabbedpropertiesdialog.font_list"), fontPanel);

        // On tab change, tab 0 gets a synthetic resize so it is rebuilt at the current width, and
        // tab 1 moves focus to the table. OK and Apply are enabled only on the last tab, which
        // after show is Advanced.
        tabbedPane.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                int index = tabbedPane.getSelectedIndex();
                int total = tabbedPane.getTabCount();
                String title = tabbedPane.getTitleAt(index);
                if (index == TAB_INDEX_0) {
                    ComponentEvent ce = new ComponentEvent(tabbedPane, ComponentEvent.COMPONENT_RESIZED);
                    tabbedPane.dispatchEvent(ce);
                }
                if (index == TAB_INDEX_1) {
                    fontListTable.grabFocus();
                }
                if (title == getMessage("tabbedpropertiesdialog.cid_fonts")) {
                    cidList.grabFocus();
                }
                if (title == getMessage("tabbedpropertiesdialog.cmap_files")) {
                    cmapList.grabFocus();
                }
                if (index == total - 1) {
                    okButton.setEnabled(true);
                    applyButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                    applyButton.setEnabled(false);
                }
            }
        });

        // The buttons are created after the change listener is registered. This works because the
        // listener only reads them when an event fires, and no tab change happens before this
        // point.
        okButton = new JButton(getMessage("tabbedpropertiesdialog.ok"));
        okButton.setMnemonic(KeyEvent.VK_O);
        applyButton = new JButton(getMessage("tabbedpropertiesdialog.apply"));
        applyButton.setMnemonic(KeyEvent.VK_A);
        cancelButton = new JButton(getMessage("tabbedpropertiesdialog.cancel"));
        cancelButton.setMnemonic('C');
        okButton.setMnemonic(KeyEvent.VK_O);

        okButton.setEnabled(false);
        applyButton.setEnabled(false);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new ButtonPanelLayout(buttonPanel));
        getContentPane().add(Box.createRigidArea(labelvpad), "North");
        getContentPane().add(tabbedPane, "Center");
        getContentPane().add(buttonPanel, "South");
        // Runs once the buttons and the selection model exist; see addActions.
        addActions();

        // Asks for confirmation first. On Yes, it stores the current password, then formats with a
        // wait cursor that is restored afterwards. Any other answer does nothing.
        formatDiskButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                String dialogTitle = getMessage("tabbedpropertiesdialog.format_disk_confirm_dialog");
                String confirmStr = getMessage("tabbedpropertiesdialog.formatting_disk_will_cause_deletion_of_new_line_");
                confirmStr += getMessage("tabbedpropertiesdialog.all_fonts_residing_on_the_disk_new_line__new_line_");
                confirmStr += getMessage("tabbedpropertiesdialog.are_you_sure_that_you_wish_to_format_the_disk?");

                int ans = JOptionPane.showConfirmDialog(parent,
                        confirmStr, dialogTitle,
                        JOptionPane.YES_NO_OPTION);
                if (ans == JOptionPane.YES_OPTION) {
                    propDialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    String passwd = exitServerPasswdTextfield.getText().trim();
                    fdl.prtProps.setExitServerPasswd(passwd);
                    fdl.prtProps.formatDisk();
                    propDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }

    /**
     * Copies the printer data from prtProps into the current value panels. It returns true when
     * any of product, version, level, Type 42, Type 11 or RAM came back null; those cells keep
     * their previous text.
     */
    boolean displayGeneralProperties() {
        String psVersion = fdl.prtProps.getPSVersion();
        String psLangLevel = fdl.prtProps.getPSLangLevel();
        String trueType = fdl.prtProps.isTrueType();
        String type11 = fdl.prtProps.isType11Fonts();
        String ramInfo = fdl.prtProps.getTotalRam();
        String productStr = fdl.prtProps.getProductInfo();
        boolean errorFlag = false;

        if (productStr != null) {
            product.setText(productStr.trim());
        } else {
            errorFlag = true;
        }
        if (psVersion != null) {
            psInterpreter.setText(psVersion.trim());
        } else {
            errorFlag = true;
        }
        if (psLangLevel != null) {
            psLevel.setText(psLangLevel.trim());
        } else {
            errorFlag = true;
        }

        if (trueType != null) {
            // Only a value whose trimmed text starts with "true" counts as supported. Any other
            // non-null value, "false" included, shows not supported.
            if (trueType.trim().startsWith("true")) {
                type42Fonts.setText(getMessage("tabbedpropertiesdialog.supported"));
            } else {
                type42Fonts.setText(getMessage("tabbedpropertiesdialog.not_supported"));
            }
        } else {
            errorFlag = true;
        }
        if (type11 != null) {
            if (type11.trim().startsWith("true")) {
                type11Fonts.setText(getMessage("tabbedpropertiesdialog.supported"));
            } else {
                type11Fonts.setText(getMessage("tabbedpropertiesdialog.not_supported"));
            }
        } else {
            errorFlag = true;
        }
        if (ramInfo != null) {
            totalMemory.setText(ramInfo);
        } else {
            errorFlag = true;
        }
        // With no disks, all three disk cells show "0", and the size and free-space cells and
        // their labels are greyed out.
        if (fdl.prtProps.getNumDisks() > 0) {
            Integer numdisks = new Integer(fdl.prtProps.getNumDisks());
            numDisks.setText(numdisks.toString());
            diskSize.setText(fdl.prtProps.getDiskSize());
            availDisk.setText(fdl.prtProps.getFreeDisk());
        } else {
            numDisks.setText("0");
            diskSize.setText("0");
            availDisk.setText("0");
            diskSize.textf.setEnabled(false);
            availDisk.textf.setEnabled(false);
            diskSizeLabel.setEnabled(false);
            availDiskLabel.setEnabled(false);
        }
        totalPages.setText(fdl.prtProps.getTotalPages());
        return errorFlag;
    }

    /**
     * Updates the font-tab status line. The label's grandparent (the panel holding statusPanel) is
     * invalidated and then validated, so the new text width is laid out.
     */
    public void displayStatus(String text) {
        fontListStatus.getParent().getParent().invalidate();
        fontListStatus.invalidate();
        fontListStatus.setText(text);
        fontListStatus.validate();
        fontListStatus.getParent().getParent().validate();
    }

    /**
     * Looks up localized text in the ResourceStrings bundle, loading it on first use. A missing
     * bundle ends the process. A missing key is printed and returns an empty string, so the caller
     * never gets null.
     */
    public String getMessage(String key) {
        if (bundle == null) {
            try {
                bundle = ResourceBundle.getBundle("ResourceStrings");
            } catch (MissingResourceException e) {
                System.out.println("Could not load Resources");
                System.exit(0);
            }
        }
        String value = "";
        try {
            value = (String) bundle.getObject(key);
        } catch (MissingResourceException e) {
            System.out.println("Could not find " + key);
        }
        return value;
    }

    /**
     * Starts the fetch on its own thread after clearing gotPropsFlag. run then polls that flag
     * while the fetch works.
     */
    public void getPrinterProperties() {
        gotPropsFlag = new Boolean(false);
        GetPrinterPropertiesThread gp = new GetPrinterPropertiesThread(this);
        gp.start();
    }

    /**
     * Builds a new general tab for the given width: a label column and a value column side by
     * side. The value column's 10 rows must match the label rows one for one and in order, because
     * both use GridLayout(0, 1).
     */
    JPanel layoutGenProperties(int width) {
        // Labels Panel
        JPanel generalLabels = new JPanel(false);
        generalLabels.setLayout(new GridLayout(0, 1));
        generalLabels.setBorder(new EmptyBorder(0, 10, 5, 0));
        generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.product"), JLabel.LEFT));
        generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.version"), JLabel.LEFT));
        generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.postscript_level"), JLabel.LEFT));
        generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.type_42_fonts"), JLabel.LEFT));
        generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.type_11_fonts"), JLabel.LEFT));
        totalRamLabel = new JLabel(getMessage("tabbedpropertiesdialog.total_ram"), JLabel.LEFT);
        generalLabels.add(totalRamLabel);
        generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.number_of_disks"), JLabel.LEFT));
        diskSizeLabel = new JLabel(getMessage("tabbedpropertiesdialog.total_disk_size"), JLabel.LEFT);
        generalLabels.add(diskSizeLabel);
        availDiskLabel = new JLabel(getMessage("tabbedpropertiesdialog.available_disk"), JLabel.LEFT);
        generalLabels.add(availDiskLabel);
        generalLabels.add(new JLabel(getMessage("tabbedpropertiesdialog.total_pages_printed"), JLabel.LEFT));

        //each properties value panel
        FontMetrics fm = this.getFontMetrics(FontDownloaderMainFrame.defaultFont);
        // Each value panel gets what is left after the widest label and 50 px of slack. For
        // example, a width of 535 and a label width of 120 gives 365.
        int maxstrlen = fm.stringWidth(new String(getMessage("tabbedpropertiesdialog.postscript_interpreter")));
        int panWidth = width - maxstrlen - 50;
        product = new PropertiesTextPanel(panWidth);
        psInterpreter = new PropertiesTextPanel(panWidth);
        psLevel = new PropertiesTextPanel(panWidth);
        type42Fonts = new PropertiesTextPanel(panWidth);
        type11Fonts = new PropertiesTextPanel(panWidth);
        totalMemory = new PropertiesTextPanel(panWidth);
        numDisks = new PropertiesTextPanel(panWidth);
        diskSize = new PropertiesTextPanel(panWidth);
        availDisk = new PropertiesTextPanel(panWidth);
        totalPages = new PropertiesTextPanel(panWidth);

        JPanel generalProps = new JPanel(false);
        generalProps.setLayout(new GridLayout(0, 1));
        generalProps.add(product);
        generalProps.add(psInterpreter);
        generalProps.add(psLevel);
        generalProps.add(type42Fonts);
        generalProps.add(type11Fonts);
        generalProps.add(totalMemory);
        generalProps.add(numDisks);
        generalProps.add(diskSize);
        generalProps.add(availDisk);
        generalProps.add(totalPages);
        generalProps.setBorder(new EmptyBorder(0, 10, 5, 0));

        JPanel generalFolder = new JPanel(false);
        generalFolder.setLayout(new BoxLayout(generalFolder, BoxLayout.X_AXIS));

        // The printer name is appended to the box title, so it shows as part of the border
        // caption.
        String printerName = fdl.prtProps.getPrinterName();
        generalFolder.setBorder(new TitledBorder(new EtchedBorder(), getMessage("tabbedpropertiesdialog.printer:")
                + printerName));
        generalFolder.add(generalLabels);
        generalFolder.add(Box.createRigidArea(new Dimension(20, 1)));
        generalFolder.add(generalProps);

        JPanel generalPanel = new JPanel();
        GridBagLayout gbl_gen = new GridBagLayout();
        GridBagConstraints gbc_gen = new GridBagConstraints();
        gbc_gen.anchor = GridBagConstraints.NORTHWEST;
        gbc_gen.fill = GridBagConstraints.NONE;
        gbc_gen.gridx = 0;
        gbc_gen.gridy = 0;
        gbc_gen.weightx = 0.0;
        gbc_gen.weighty = 1.0;
        gbl_gen.setConstraints(generalFolder, gbc_gen);
        generalPanel.setLayout(gbl_gen);
        generalPanel.add(generalFolder);
        generalPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

        JPanel generalJustifiedPanel = new JPanel();
        generalJustifiedPanel.setLayout(new BorderLayout());
        // Placing the panel at West keeps the properties box against the left edge instead of
        // stretching it across the tab.
        generalJustifiedPanel.add(generalPanel, "West");
        return generalJustifiedPanel;
    }

    /**
     * Shows progress while GetPrinterPropertiesThread works, then reports the outcome and opens
     * the dialog. It also clears the busy flags set by the constructor.
     */
    public void run() {
        FontDownloaderMainFrame fdl = (FontDownloaderMainFrame) parent;
        JProgressBar pbar = fdl.statusPanel.getProgressBar();
        pbar.setMaximum(100);
        int i = 0;
        // advance the progress bar until the properties arrive or the timeout passes
        for (i = 10; i < 100; i += 5) {
            pbar.invalidate();
            pbar.setValue(i);
            fdl.statusPanel.validate();
            synchronized (gotPropsFlag) {
                if (gotPropsFlag.booleanValue()) {
                    pbar.invalidate();
                    pbar.setValue(100);
                    fdl.statusPanel.validate();
                    break;
                }
            }
            try {
                // Each step sleeps CTimeOut/18 seconds, so the loop waits about CTimeOut seconds
                // in total. For example, CTimeOut = 36 gives 2000 ms per step.
                Thread.sleep(FontDownloaderMainFrame.CTimeOut * 1000 / 18);
            } catch (Exception e) {
            }
        }
        // If the flag is still false after the last step, the fetch is treated as timed out, and
        // show will report that instead of opening the dialog.
        if (!gotPropsFlag.booleanValue()) {
            errCode = ERR_TIMEOUT;
        }
        String status;
        if (printerPropertiesStatus) {
            status = getMessage("tabbedpropertiesdialog.printer_properties_have_successfully_been_read");
        } else {
            status = getMessage("tabbedpropertiesdialog.error_reading_printer_properties");
        }
        // Makes the tab pane skip its first resize when the dialog appears, so the general tab is
        // not rebuilt right away.
        firstTimeFlag = true;
        fdl.statusPanel.displayStatus(status);
        pbar.setValue(0);
        fdl.setBusy(false);
        fdl.prtList.prtTable.setBusy(false);
        fdl.validate();
        // Component.setVisible(true) goes through show(), so this reaches the override below. That
        // override decides between opening the dialog and showing an error box.
        setVisible(true);
    }

    /**
     * Opens the dialog only when errCode is NO_ERROR. Otherwise it shows a matching error box and
     * status text, and the dialog stays hidden.
     */
    public void show() {
        FontDownloaderMainFrame fdl = (FontDownloaderMainFrame) parent;
        switch (errCode) {
            case NO_ERROR: {
                firstTimeFlag = true;
                displayGeneralProperties();
                FillTable();
                // CID and CMap tabs are added only when their arrays hold at least one entry. This
                // is also why their panels can select index 0.
                if (fdl.prtProps.CIDFontArray != null && fdl.prtProps.CIDFontArray.length > 0) {
                    JPanel CIDFontPanel = createCIDFontPanel();
                    tabbedPane.addTab(getMessage("tabbedpropertiesdialog.cid_fonts"), CIDFontPanel);
                }
                if (fdl.prtProps.CMAPArray != null && fdl.prtProps.CMAPArray.length > 0) {
                    JPanel CMapFilesPanel = createCMapFilesPanel();
                    tabbedPane.addTab(getMessage("tabbedpropertiesdialog.cmap_files"), CMapFilesPanel);
                }
                // Added last so that its index equals getTabCount() - 1, the only tab on which the
                // change listener enables OK and Apply.
                tabbedPane.addTab(getMessage("tabbedpropertiesdialog.advanced"), advancedPanel);
                tabbedPane.setSize(WIDTH, HEIGHT - 40);
                tabbedPane.setSelectedIndex(TAB_INDEX_0);
                // Format Disk is available only when the printer reports at least one disk.
                if (fdl.prtProps.getNumDisks() == 0) {
                    formatDiskButton.setEnabled(false);
                }
                super.show();
                return;
            }
            case ERR_DRIVER:
                JOptionPane.showMessageDialog(propDialog, fdl.prtProps.errorMsg,
                        getMessage("tabbedpropertiesdialog.error"), JOptionPane.ERROR_MESSAGE);
                fdl.statusPanel.displayStatus(fdl.prtProps.errorMsg);
                return;
            case ERR_TIMEOUT:
                JOptionPane.showMessageDialog(propDialog,
                        getMessage("tabbedpropertiesdialog.could_not_get_printer_properties_-_operation_timed_out"),
                        getMessage("tabbedpropertiesdialog.error"), JOptionPane.ERROR_MESSAGE);
                fdl.statusPanel.displayStatus(getMessage("tabbedpropertiesdialog.could_not_get_printer_properties_-_operation_timed_out"));
                return;
            case ERR_FORMAT:
                JOptionPane.showMessageDialog(propDialog,
                        getMessage("tabbedpropertiesdialog.printer_returned_unrecognized_information"),
                        getMessage("tabbedpropertiesdialog.error"), JOptionPane.ERROR_MESSAGE);
                fdl.statusPanel.displayStatus(getMessage("tabbedpropertiesdialog.printer_returned_unrecognized_information"));
                return;
            default:
                JOptionPane.showMessageDialog(propDialog,
                        getMessage("tabbedpropertiesdialog.font_downloader_internal_error"),
                        getMessage("tabbedpropertiesdialog.error"), JOptionPane.ERROR_MESSAGE);
                fdl.statusPanel.displayStatus(getMessage("tabbedpropertiesdialog.font_downloader_internal_error"));
                return;
        }
    }

    /**
     * Starts the progress dialog's own Runnable at top priority, then shows the dialog. The
     * removal guard is released once setVisible returns.
     */
    public static class ProgressMonitorThread extends Thread {

        private final TabbedPropertiesDialog dialog;

        public ProgressMonitorThread(TabbedPropertiesDialog dialog) {
            this.dialog = dialog;
        }

        public void run() {


            Thread t = new Thread(dialog.pmd);
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
            dialog.pmd.setVisible(true);
            synchronized (dialog.isOpened) {
                dialog.isOpened = new Boolean(false);
            }
        }
    }

    /**
     * Removes the given CID files on the printer, refreshes prtProps from the printer's reply, and
     * rebuilds the CID list. It then signals pmd that the work is done.
     */
    public static class RemoveCIDThread extends Thread {

        private final TabbedPropertiesDialog dialog;
        String[] files;

        public RemoveCIDThread(TabbedPropertiesDialog dialog, String[] files) {
            this.dialog = dialog;
            // Runs below normal priority, behind the progress dialog's thread, which runs at
            // maximum priority.
            setPriority(Thread.NORM_PRIORITY - 2);
            this.files = files;
        }

        public void run() {
            // Reads only the first selected index. It is used afterwards to put the selection back
            // near the same place.
            int index = dialog.cidList.getSelectedIndex();
            String s = dialog.fdl.prtProps.RemoveCIDFiles(dialog.fdl.prtProps.printerName,
                    dialog.fdl.prtProps.exitserverpasswd,
                    files, dialog.pmd);
            // The string returned by the removal is fed to getAllProperties, which refreshes
            // CIDFontArray before the list is rebuilt from it.
            dialog.fdl.prtProps.getAllProperties(s);
            dialog.dlmCID.removeAllElements();
            for (int i = 0; i < dialog.fdl.prtProps.CIDFontArray.length; i++) {
                dialog.dlmCID.addElement(
                        dialog.fdl.prtProps.CIDFontArray[i]);
            }
            // If the old index now points one past the end, it moves back one. For example,
            // removing the last of 5 items, at index 4, leaves 4 items and selects index 3.
            if (index == dialog.dlmCID.size()) {
                index--;
            }
            // When no CID fonts remain, the selected tab, which is the CID tab the Remove button
            // was on, is removed.
            if (dialog.dlmCID.getSize() == 0) {
                int tab = dialog.tabbedPane.getSelectedIndex();
                dialog.tabbedPane.removeTabAt(tab);
            } else {
                dialog.cidList.setSelectedIndex(index);
            }
            dialog.pmd.setTrue();
        }
    }

    /**
     * Same steps as RemoveCIDThread, applied to CMap files, CMAPArray, dlmCMAP and cmapList.
     */
    public static class RemoveCMapThread extends Thread {

        private final TabbedPropertiesDialog dialog;
        String[] files;

        public RemoveCMapThread(TabbedPropertiesDialog dialog, String[] files) {
            this.dialog = dialog;
            setPriority(Thread.NORM_PRIORITY - 2);
            this.files = files;
        }

        public void run() {
            int index = dialog.cmapList.getSelectedIndex();
            String s = dialog.fdl.prtProps.RemoveCMapFiles(dialog.fdl.prtProps.printerName,
                    dialog.fdl.prtProps.exitserverpasswd,
                    files, dialog.pmd);
            dialog.fdl.prtProps.getAllProperties(s);
            dialog.dlmCMAP.removeAllElements();

            for (int i = 0; i < dialog.fdl.prtProps.CMAPArray.length; i++) {
                dialog.dlmCMAP.addElement(
                        dialog.fdl.prtProps.CMAPArray[i]);
            }
            if (index == dialog.dlmCMAP.size()) {
                index--;
            }
            if (dialog.dlmCMAP.getSize() == 0) {
                int tab = dialog.tabbedPane.getSelectedIndex();
                dialog.tabbedPane.removeTabAt(tab);
            } else {
                dialog.cmapList.setSelectedIndex(index);
            }
            dialog.pmd.setTrue();
        }
    }

    /**
     * Removes the given fonts on the printer and refreshes prtProps from the reply. It signals
     * pmd, reloads the table through FillTable, refreshes free disk space when a disk exists, and
     * reports how many fonts were removed.
     */
    public static class RemoveFontThread extends Thread {

        private final TabbedPropertiesDialog dialog;
        FontInfo[] fonts;
        int numfonts;

        public RemoveFontThread(TabbedPropertiesDialog dialog, FontInfo[] fonts, int numfonts) {
            this.dialog = dialog;
            setPriority(Thread.NORM_PRIORITY - 2);
            this.fonts = fonts;
            this.numfonts = numfonts;
        }

        public void run() {
            String s = dialog.fdl.prtProps.RemoveFonts(dialog.fdl.prtProps.printerName,
                    dialog.fdl.prtProps.exitserverpasswd,
                    fonts, dialog.pmd);
            dialog.fdl.prtProps.getAllProperties(s);
            dialog.pmd.setTrue();
            dialog.FillTable();
            if (dialog.fdl.prtProps.getNumDisks() > 0) {
                dialog.availDisk.setText(dialog.fdl.prtProps.getFreeDisk());
            }
            dialog.displayStatus((numfonts) + " " + dialog.getMessage("tabbedpropertiesdialog.font(s)_have_been_removed"));
        }
    }

    /**
     * Remove action for the font table. It asks for confirmation, then removes the selected fonts
     * on RemoveFontThread while ProgressMonitorThread shows progress.
     */
    static class RemoveFontListener extends AbstractAction {

        private final TabbedPropertiesDialog dialog;

        public RemoveFontListener(TabbedPropertiesDialog dialog) {
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {

            // Returns at once if a removal is already running, then claims the guard for this one.
            synchronized (dialog.isOpened) {
                if (dialog.isOpened.booleanValue()) {
                    return;
                }
            }
            synchronized (dialog.isOpened) {
                dialog.isOpened = new Boolean(true);
            }
            String removeConfirmMsg = dialog.getMessage("tabbedpropertiesdialog.are_you_sure_you_want_to_remove_the_selected_fonts?");
            int ans = JOptionPane.showConfirmDialog(dialog.propDialog,
                    removeConfirmMsg, dialog.getMessage("tabbedpropertiesdialog.remove_font_confirmation"),
                    JOptionPane.YES_NO_OPTION);

            // Any answer but Yes, also closing the box, clears the guard here and removes nothing.
            if (ans != JOptionPane.YES_OPTION) {
                synchronized (dialog.isOpened) {
                    dialog.isOpened = new Boolean(false);
                }
                return;
            }

            int[] selRows = dialog.fontListTable.getSelectedRows();
            int numfonts = selRows.length;

            dialog.pmd = new ProgressMonitorDialog(dialog.propDialog, dialog.getMessage("tabbedpropertiesdialog.removing_font_dot__dot__dot_"));
            dialog.pmd.setTitle(dialog.getMessage("tabbedpropertiesdialog.progress:_removing_fonts"));
            new ProgressMonitorThread(dialog).start();
            FontInfo[] fonts = new FontInfo[numfonts];
            for (int i = 0; i < numfonts; i++) {
                // Table row numbers are used directly as allFonts indices. FillTable builds one
                // row per allFonts entry in the same order, which is what makes this mapping hold.
                int FontInfoIndex = selRows[i];
                fonts[i] = dialog.fdl.prtProps.allFonts[FontInfoIndex];
            }
            new RemoveFontThread(dialog, fonts, numfonts).start();
        }
    }

    /**
     * Sends one sample-page job per selected font, using the Advanced tab's radix and paper size.
     * It then reports the count and returns focus to the table.
     */
    static class PrintSampleListener extends AbstractAction {

        private final TabbedPropertiesDialog dialog;

        public PrintSampleListener(TabbedPropertiesDialog dialog) {
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            int[] selRows = dialog.fontListTable.getSelectedRows();
            int numfonts = selRows.length;
            Object[] selFonts = new Object[numfonts];
            for (int i = 0; i < numfonts; i++) {
                // Column 0 of each selected view row holds the font name sent to the printer.
                selFonts[i] = dialog.fontListTable.getValueAt(selRows[i], 0);
            }
            // The combo's index is passed unchanged as the paper type, so 0, 1 and 2 follow the
            // order of the items added in createAdvancedPanel.
            int paperType = dialog.paperChoice.getSelectedIndex();
            int radix;
            if (dialog.decButton.isSelected()) {
                radix = PrinterProperties.DEC_RADIX;
            } else {
                radix = PrinterProperties.HEX_RADIX;
            }
            for (int i = 0; i < numfonts; i++) {
                String fontName = (String) selFonts[i];
                String printerName = dialog.fdl.prtProps.getPrinterName();
                dialog.fdl.prtProps.printSampleFont(printerName,
                        fontName, radix, paperType);
            }
            dialog.fontListStatus.invalidate();
            dialog.fontListStatus.setText((numfonts) + " " + dialog.getMessage("tabbedpropertiesdialog.font_sample(s)_sent_to_the_printer"));
            dialog.fontListStatus.getParent().getParent().validate();
            dialog.fontListTable.grabFocus();
        }
    }

    /**
     * Fetches all printer properties once and records the result for run and show.
     */
    static class GetPrinterPropertiesThread extends Thread {

        private final TabbedPropertiesDialog dialog;

        public GetPrinterPropertiesThread(TabbedPropertiesDialog dialog) {
            this.dialog = dialog;
        }

        public void run() {
            try {
                // Waits half a second before the fetch. An interrupt just ends the wait early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            int exitValue = dialog.fdl.prtProps.getAllProperties();
            dialog.printerPropertiesStatus = false;

            // A non-zero exit value marks a driver error, which show reports. Success also needs a
            // non-null allFonts before the status is reported as read.
            if (exitValue != 0) {
                dialog.errCode = ERR_DRIVER;
            } else if (dialog.fdl.prtProps.allFonts != null) {
                dialog.printerPropertiesStatus = true;
            }
            // The flag is set last, so once run sees true, errCode and printerPropertiesStatus
            // already hold their final values.
            synchronized (dialog.gotPropsFlag) {
                dialog.gotPropsFlag = new Boolean(true);
            }
        }
    }

    /**
     * Right-aligns OK, Apply and Cancel in that order, each 92x40 px at y 15 with 5 px gaps. The
     * constructor adds the three buttons itself, so they must exist before this layout is created.
     */
    public class ButtonPanelLayout implements LayoutManager {

        JPanel panel;
        int buttonX;
        int panelWidth, panelHeight;
        int padding = 5, buttonWidth = 92, buttonHeight = 40;

        public ButtonPanelLayout(Container container) {
            panel = (JPanel) container;
            panel.add(okButton);
            panel.add(applyButton);
            panel.add(cancelButton);
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void layoutContainer(Container parent) {
            Dimension d = new Dimension();
            d = panel.getSize(d);
            panelWidth = d.width;
            panelHeight = d.height;
            // With a 535 px panel, buttonX is 535 - 15 - 276 = 244. The buttons then sit at 244,
            // 341 and 438, and Cancel ends at 530, leaving 5 px on the right.
            buttonX = (panelWidth - (3 * padding) - (3 * buttonWidth));
            okButton.setBounds(buttonX, 15, buttonWidth, buttonHeight);
            applyButton.setBounds(buttonX + (buttonWidth + padding), 15, buttonWidth, buttonHeight);
            cancelButton.setBounds(buttonX + (2 * (buttonWidth + padding)), 15, buttonWidth, buttonHeight);
        }

        /**
         * Fixed 385x67 px, enough for the 291 px row of buttons plus its 15 px top offset.
         */
        public Dimension minimumLayoutSize(Container parent) {
            Dimension dim = new Dimension();
            dim.width = 385;
            dim.height = 67;
            return dim;
        }

        public Dimension preferredLayoutSize(Container parent) {
            Dimension dim = new Dimension();
            dim.width = 385;
            dim.height = 67;
            return dim;
        }

        public void removeLayoutComponent(Component comp) {
        }
    }

    /**
     * Places the CID label on top, the list below it, and the Remove button to the right of the
     * list, all from the panel's current size. The constructor adds these three components to the
     * panel.
     */
    public class CIDPanelLayout implements LayoutManager {

        JPanel panel;
        int panelWidth, panelHeight;
        int buttonX;
        int scrollPaneWidth, scrollPaneHeight;

        public CIDPanelLayout(Container container) {
            panel = (JPanel) container;
            panel.add(removeCIDFont);
            panel.add(CIDScroll);
            panel.add(cidLabel);
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void layoutContainer(Container parent) {
            Dimension d = new Dimension();
            d = panel.getSize(d);
            panelWidth = d.width;
            panelHeight = d.height;
            // For a 520x350 panel, the button sits at x 421, the scroll pane spans x 12 to 409
            // (397 px wide, 316 tall), and a 12 px gap separates the scroll pane from the button.
            buttonX = (panelWidth - BUTTON_WIDTH - BUTTON_PADDING);
            scrollPaneWidth = (panelWidth - BUTTON_WIDTH - (BUTTON_PADDING * 2) - PADDING_LEFT);
            scrollPaneHeight = (panelHeight - 22 - 12);
            removeCIDFont.setBounds(buttonX, 22, BUTTON_WIDTH, BUTTON_HEIGHT);
            CIDScroll.setBounds(PADDING_LEFT, 22, scrollPaneWidth, scrollPaneHeight);
            cidLabel.setBounds(PADDING_LEFT, 5, 258, 14);
        }

        /**
         * Reports a fixed 525x450 px for both minimum and preferred size, whatever the panel
         * holds.
         */
        public Dimension minimumLayoutSize(Container parent) {
            Dimension dim = new Dimension(0, 0);
            dim.width = 525;
            dim.height = 450;
            return dim;
        }

        public Dimension preferredLayoutSize(Container parent) {
            Dimension dim = new Dimension(0, 0);
            dim.width = 525;
            dim.height = 450;
            return dim;
        }

        public void removeLayoutComponent(Component comp) {
        }
    }

    /**
     * Same geometry as CIDPanelLayout, applied to the CMap label, list and Remove button.
     */
    public class CMapPanelLayout implements LayoutManager {

        JPanel panel;
        int panelWidth, panelHeight;
        int buttonX;
        int scrollPaneWidth, scrollPaneHeight;

        public CMapPanelLayout(Container container) {
            panel = (JPanel) container;
            panel.add(removeCmap);
            panel.add(CMapScroll);
            panel.add(cmapLabel);
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void layoutContainer(Container parent) {
            Dimension d = new Dimension();
            d = panel.getSize(d);
            panelWidth = d.width;
            panelHeight = d.height;
            buttonX = (panelWidth - BUTTON_WIDTH - BUTTON_PADDING);
            scrollPaneWidth = (panelWidth - BUTTON_WIDTH - (BUTTON_PADDING * 2) - PADDING_LEFT);
            scrollPaneHeight = (panelHeight - 22 - 12);
            removeCmap.setBounds(buttonX, 22, BUTTON_WIDTH, BUTTON_HEIGHT);
            CMapScroll.setBounds(PADDING_LEFT, 22, scrollPaneWidth, scrollPaneHeight);
            cmapLabel.setBounds(PADDING_LEFT, 5, 258, 14);
        }

        public Dimension minimumLayoutSize(Container parent) {
            Dimension dim = new Dimension(0, 0);
            dim.width = 525;
            dim.height = 450;
            return dim;
        }

        public Dimension preferredLayoutSize(Container parent) {
            Dimension dim = new Dimension(0, 0);
            dim.width = 525;
            dim.height = 450;
            return dim;
        }

        public void removeLayoutComponent(Component comp) {
        }
    }

    /**
     * Makes the scroll pane fill the panel. It then gives the name column 60% of the width left
     * after the table's insets, and splits the rest evenly between type and location, minus 9 px
     * each.
     */
    public class FontListPanelLayout implements LayoutManager {

        JPanel panel;
        int panelWidth, panelHeight;
        int scrollPaneWidth, scrollPaneHeight;

        public FontListPanelLayout(Container container) {
            panel = (JPanel) container;
            panel.add(fontListScrollPane);
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void layoutContainer(Container parent) {
            Dimension d = new Dimension();
            d = panel.getSize(d);
            panelWidth = d.width;
            panelHeight = d.height;
            scrollPaneWidth = panelWidth;
            scrollPaneHeight = panelHeight;
            fontListScrollPane.setBounds(0, 0, scrollPaneWidth, scrollPaneHeight);

            int totalwidth = fontListScrollPane.getWidth();
            Insets i = fontListTable.getInsets();
            totalwidth -= (i.left + i.right);
            // Example: a 404 px scroll pane with 2 px insets on each side leaves 400. Name then
            // gets 240, and type and location get (160 / 2) - 9 = 71 each.
            int width = (int) (totalwidth * .6);
            col1.setPreferredWidth(width);
            width = (totalwidth - width) / 2;
            col2.setPreferredWidth(width - 9);
            col3.setPreferredWidth(width - 9);
        }

        /**
         * A zero minimum and preferred size leave all sizing to the enclosing GridBagLayout, where
         * this panel has fill BOTH and weight 1.
         */
        public Dimension minimumLayoutSize(Container parent) {
            Dimension dim = new Dimension(0, 0);
            return dim;
        }

        public Dimension preferredLayoutSize(Container parent) {
            Dimension dim = new Dimension(0, 0);
            return dim;
        }

        public void removeLayoutComponent(Component comp) {
        }
    }

    /**
     * Puts the password label on the left with the field stretched to the right edge, and centres
     * Format Disk below them. The constructor adds all three components.
     */
    public class exitLayout implements LayoutManager {

        JPanel panel;
        int panelWidth, panelHeight;
        int x, y;

        public exitLayout(Container container) {
            panel = (JPanel) container;
            panel.add(exitServerPasswdTextfield);
            panel.add(formatDiskButton);
            panel.add(exitPasswdLabel);
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void layoutContainer(Container parent) {
            Dimension d = new Dimension();
            d = panel.getSize(d);
            panelWidth = d.width;
            panelHeight = d.height;
            exitPasswdLabel.setBounds(5, 8, 117, 17);
            exitServerPasswdTextfield.setBounds(127, 5, panelWidth - 127, 25);
            // Centres a 94 px button: for a 480 px panel, x is 193, so the button spans 193 to 287
            // around the middle at 240.
            formatDiskButton.setBounds(panelWidth / 2 - 47, 35, 94, 37);
        }

        public Dimension minimumLayoutSize(Container parent) {
            // 100 px of height fits the button, which ends at y 72. The width of 0 lets the
            // BorderLayout centre slot decide the width.
            Dimension dim = new Dimension(0, 100);
            return dim;
        }

        public Dimension preferredLayoutSize(Container parent) {
            Dimension dim = new Dimension(0, 100);
            return dim;
        }

        public void removeLayoutComponent(Component comp) {
        }
    }
}
