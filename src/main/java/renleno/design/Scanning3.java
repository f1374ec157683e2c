/*
 * Shows a modal, borderless 550 by 400 dialog that lists already used IMAP IDs in a numbered
 * two-column table, under a license notice picked by an integer code. The constructor builds
 * everything: the outer panel, the OK button, the table, the notice and a chat link, all placed
 * with absolute bounds. It then fills the table from the supplied list and sets the window
 * properties. The constructor does not show the dialog, so the caller makes it visible. The OK
 * button disposes the dialog, and a nested TextAction selects all text in the text component that
 * last held focus.
 */
package renleno.design;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class Scanning3 extends JDialog {
	private static final long serialVersionUID = 1L;
	DialogBoxx mf;
	static ArrayList<String> listtabli_43=new ArrayList<String>();
	private String fileoption;
	static DefaultTableModel tableModel;
	int s;
	private JTable table;
	/**
	 * Both this field and mf are set to the same parent passed to the constructor.
	 */
	DialogBoxx frame;
	
	
	/**
	 * Create the dialog.
	 */
	public Scanning3(DialogBoxx parent, ArrayList<Object> existed_data,int versiontype,int accountCount) {
		// Passing true makes the dialog modal, so once shown, input to the parent is blocked and
		// the caller's setVisible(true) returns only after OK disposes the dialog.
		super(parent,true);
		frame=parent;
		getContentPane().setBackground(Color.WHITE);
		// With a null layout, every component below is placed only by its setBounds call, so
		// moving or resizing one means editing those coordinates by hand.
		getContentPane().setLayout(null);
		
		
		{
			
			JPanel panel = new JPanel();
			panel.setBorder(new MatteBorder(1, 1, 2, 2, new Color(0, 0, 0)));
			panel.setOpaque(false);
			panel.setRequestFocusEnabled(false);
			panel.setBounds(0, 2, 550, 398);
			getContentPane().add(panel);
			panel.setLayout(null);
			
			JButton btnOk = new JButton("");
			btnOk.setContentAreaFilled(false);
			btnOk.setDefaultCapable(false);
			btnOk.setFocusPainted(false);
			btnOk.setFocusTraversalKeysEnabled(false);
			btnOk.setFocusable(false);
			btnOk.setOpaque(false);
			btnOk.setRequestFocusEnabled(false);
			btnOk.setRolloverEnabled(false);
			btnOk.setVisible(true);
			
			// Hovering swaps between the normal and the highlighted icon. The leading slash makes
			// both images resolve from the classpath root.
			btnOk.addMouseListener(new MouseAdapter() {
				  public void mouseEntered(MouseEvent evt) {
					  btnOk.setIcon(new ImageIcon(DialogBoxx.class.getResource("/MERGE_ok-btn-hvr.png")));
				  }
				  public void mouseExited(MouseEvent evt) {
					  btnOk.setIcon(new ImageIcon(DialogBoxx.class.getResource("/MERGE_ok-btn.png")));
				  }
			});
			
			btnOk.setIcon(new ImageIcon(DialogBoxx.class.getResource("/MERGE_ok-btn.png")));
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Disposing releases the window and ends the caller's modal wait; no result is
					// passed back.
					Scanning3.this.dispose();
					
				}
			});
			
			btnOk.setBounds(231, 359, 86, 25);
			panel.add(btnOk);
			
			
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBorder(new MatteBorder(1, 1, 1, 1, new Color(0, 0, 0)));
			scrollPane.setBounds(0, 106, 550, 241);
			panel.add(scrollPane);
			
			// The model starts with two columns and no rows; rows are appended further down from
			// existed_data.
			Object[][] rows = new Object[][] {};
			final String[] columns = {"<html><b>Count</b></html>", "<html><b>List of the IMAP IDs Already Used</b></html>"};
			@SuppressWarnings("serial")
			final DefaultTableModel model = new DefaultTableModel(rows, columns) {
			};
			// initializing table......			
			table = new JTable(model);
			table.setForeground(new Color(0, 0, 0));
			table.setShowHorizontalLines(false);
			table.setFillsViewportHeight(true);
			table.setBackground(Color.WHITE);
			table.setCellSelectionEnabled(true);
			table.setRowSelectionAllowed(true);
			table.getTableHeader().setReorderingAllowed(false);// TO DISABLE
																// changing
																// columns
																// position.
			table.setColumnSelectionAllowed(false);
			table.setBorder(new LineBorder(new Color(0, 0, 0)));
			scrollPane.setViewportView(table);
			
			// The cast relies on the header's default renderer being a DefaultTableCellRenderer;
			// centring it affects both header cells.
			DefaultTableCellRenderer headerRenderer = (DefaultTableCellRenderer) table.getTableHeader()
					.getDefaultRenderer();
			headerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			TableColumnModel columnModel = table.getColumnModel();
			// The count column is capped at 70 pixels, so the ID column takes the remaining width.
			columnModel.getColumn(0).setPreferredWidth(70);
			columnModel.getColumn(0).setMaxWidth(70);
			table.setRowHeight(32);
			table.setFont(new Font("Tahoma", Font.PLAIN, 12));
			
			JPanel panel_1 = new JPanel();
			panel_1.setBorder(new MatteBorder(1, 1, 2, 2, new Color(0, 0, 0)));
			panel_1.setBackground(new Color(255, 255, 255));
			panel_1.setForeground(new Color(255, 255, 255));
			panel_1.setBounds(10, 11, 530, 84);
			panel.add(panel_1);
			panel_1.setLayout(null);
			
			JTextPane txtpnLicense= new JTextPane();
			
			txtpnLicense.setForeground(new Color(0, 0, 102));
			txtpnLicense.setFont(new Font("Tahoma", Font.BOLD, 12));
			txtpnLicense.setBounds(15, 4, 510, 41);
			// Read-only, so the notice can be selected but not changed.
			txtpnLicense.setEditable(false);
			panel_1.add(txtpnLicense);
			
			
			JLabel lblNewLabel = new JLabel("");
			lblNewLabel.setBounds(5, 10, 14, 14);
			panel_1.add(lblNewLabel);
			lblNewLabel.setIcon(new ImageIcon(loadingDialogformailbox.class.getResource("/MERGE_bullet-dot.png")));
			
			JLabel lblLiveChat = new JLabel("<html><h4 style=\"color:blue; font-family: font-family: Arial, Helvetica, sans-serif; text-decoration: underline;\"><i> Live Chat </i></h4></html>");
			lblLiveChat.setBounds(15, 56, 210, 25);
			panel_1.add(lblLiveChat);
			lblLiveChat.setFont(new Font("Segoe UI", Font.ITALIC, 14));
			lblLiveChat.setIcon(new ImageIcon(AboutDialog.class.getResource("/MERGE_arrow.png")));
			lblLiveChat.setForeground(new Color(0, 0, 128));
			
			lblLiveChat.addMouseListener(new MouseAdapter() {
			    public void mouseClicked(MouseEvent e) {
			        try {
			        	// A click opens the chat page in the system's default browser; a URI
			        	// syntax or I/O exception is caught and the click then has no effect.
			        	Desktop.getDesktop().browse(new URI("http://messenger.providesupport.com/messenger/YOUR_ACCOUNT_ID.html"));
			        } catch (URISyntaxException | IOException ex) {
			        }
			    }
			});
			
			lblLiveChat.setCursor(new Cursor(Cursor.HAND_CURSOR)); // NO I18N
			lblLiveChat.setCursor(new Cursor(Cursor.HAND_CURSOR)); // NO I18N
			
			
			
			String aboutlicense ="";
			// Only values 1 to 4 set a notice; any other versiontype leaves the text pane empty.
			// accountCount is not read here.
			if(versiontype==1)
			{ 
				aboutlicense="Single License";
				
				 // Each branch sets a notice naming that license's ID limit; for example,
				 // versiontype 2 shows the 100-ID Admin License text.
				 txtpnLicense.setText("Single License Support Only 20 User IDs for 20+ IDs, you need to Upgrade your License.(Please Click on Live Chat)");
			}
			else if(versiontype==2)
			{ 
				aboutlicense="Admin License";
				 txtpnLicense.setText("Admin License Support Only 100 User IDs for 100+ IDs, you need to Upgrade your License.(Please Click on Live Chat)");
			}
			else if(versiontype==3)
			{ 
				aboutlicense="Technical License";
				txtpnLicense.setText("Technical License Support Only 250 User IDs for 250+ IDs, you need to Upgrade your License.(Please Click on Live Chat)");
			}
			
			else if(versiontype==4)
			{ 
				aboutlicense="Enterprise License";
				
				txtpnLicense.setText("Enterprise License Support Only 1000 User IDs for 1000+ IDs, you need to Request for Software Customization.(Please Click on Live Chat)");
			}
			// count numbers the rows from 1, so list element k appears as number k+1.
			int count=1;
			// Prints the list size to standard output. An empty list adds no rows and leaves a
			// blank table that still fills the viewport.
			System.out.println(existed_data.size());
			for (int k = 0; k < existed_data.size(); k++) 
			{
				Object[] row=new Object[2];
		     	// tableModel is static, so each new dialog overwrites it with its own table's
		     	// model; the field always refers to the most recently built dialog.
		     	tableModel = (DefaultTableModel) table.getModel();
				// Both cells get six leading spaces as indentation, and string concatenation turns
				// any entry, null included, into text; for k = 0 and an entry x, the added row is
				// "      1." and "      x".
				String number="      "+count+".";
				String id="      "+existed_data.get(k);
	            row[0]=number;
				row[1]=id;
				tableModel.addRow(row);
	            count++;
			}
		}
		System.out.println("Auth Layer");
		 mf=parent;
		    // fileoption is set to a fixed value and printed to standard output, together with the
		    // trace line above.
		    fileoption="option";
		    System.out.println(fileoption);
		    
			// setUndecorated must run before the dialog becomes displayable, which is why it is
			// called here, before any code can show the dialog.
			setUndecorated(true);
			setResizable(false);
			// The window size matches the 550 by 398 panel placed 2 pixels down, so with no frame
			// decoration the panel's border forms the visible edge.
			setBounds(100, 100, 550, 400);
		       
          	// Builds a popup of Cut, Copy, Paste and Select All text actions. Each
          	// DefaultEditorKit action works on the focused text component, and the accelerators
          	// label the menu items with their keys.
          	JPopupMenu                menu = new JPopupMenu();
            Action cut = new DefaultEditorKit.CutAction();
            cut.putValue(Action.NAME, "Cut");
            cut.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control X")); // NO I18N
            menu.add( cut );

            Action copy = new DefaultEditorKit.CopyAction();
            copy.putValue(Action.NAME, "Copy");
            copy.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control C")); // NO I18N
            menu.add( copy );

            Action paste = new DefaultEditorKit.PasteAction();
            paste.putValue(Action.NAME, "Paste");
            paste.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control V")); // NO I18N
            menu.add( paste );
            Action selectAll = new SelectAll();
            menu.add( selectAll );
}

/**
 * Selects all text of the text component that TextAction reports as focused or last focused.
 */
static class SelectAll extends TextAction {

public SelectAll()
   {
      super("Select All"); // I18N
      // The key shown for this action is control S.
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control S")); // NO I18N
   }

   @Override
public void actionPerformed( ActionEvent e )
   {
      // getFocusedComponent falls back to the last text component that had focus, so choosing the
      // item from a popup still reaches the field the user was in.
      JTextComponent component = getFocusedComponent();
      component.selectAll();
      // Focus is requested back so the selection stays visible and the next key press goes to that
      // field.
      component.requestFocusInWindow();
   }
}
}
