/*
 * Swing form whose deploy checks one scenario order against expected values typed into a seven-row
 * table. deploy first clears the Result column and reads the form through buildOrder. It then
 * finds the order by reference in the context's ref2order map and walks down to a child order by
 * the chosen Prism and BEP level paths. It writes the actual account, state, lots, price, working
 * lots, filled lots and hung flag into the Result column. Finally it runs checkMismatches and
 * throws KoalaException carrying the first mismatch. get and set move the form's contents as a
 * CheckOrderState, through buildOrder and fillFromOrder.
 */
package com.peltalor.api.prismtest.koalacomponents.bep;

import com.peltalor.api.Order;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.prismtest.koalacomponents.KoalaException;
import com.peltalor.api.prismtest.koalacomponents.scenario.ContextKoalaComponent;
import com.peltalor.api.prismtest.koalacomponents.scenario.ScenarioContext;
import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;
import com.peltalor.core.bep.BEPOrder;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.myjtable.core.MyJTable;

/**
 * Koala ticket that checks the state of an order against expected values.
 */
public final class TicketBepCheckOrder extends ContextKoalaComponent<CheckOrderState> {

	private static final long serialVersionUID = 1L;

	public static final String NAME = "Check Order";
	/**
	 * Column indices of valuesTable: the row label, the expected value typed by the user, and the
	 * actual value written by deploy.
	 */
	public static final int IX_TYPE   	= 0;
	public static final int IX_EXPECTED = 1;
	public static final int IX_RESULT 	= 2;
	
	/**
	 * Row indices of valuesTable. buildOrder reads these rows by the literal numbers 0 to 6, so
	 * the two must stay in step, and checkMismatches tests the rows in this same order.
	 */
	public static final int IY_ACCOUNT  	= 0; 
	public static final int IY_STATE    	= 1; 
	public static final int IY_LOTS     	= 2;
	public static final int IY_PRICE    	= 3;
	public static final int IY_WORKING_LOTS = 4; 
	public static final int IY_FILLED_LOTS 	= 5; 	
	public static final int IY_HUNG      	= 6; 

	private final  JTextField orderRefField=new JTextField();
	private final JComboBox prismLevelBox;
	private final JComboBox bepLevelBox;

	/**
	 * Seven rows, one per IY_ constant, and three columns, one per IX_ constant.
	 */
	public final       MyJTable   valuesTable=new TrimmedJTable(7,new String[]{" ","Expected","Result"},false);
	public final       JTextArea  reasonArea =new JTextArea();

	static {
		// Runs once when the class loads and changes the look and feel for every Swing component
		// created afterwards in this JVM. If the class cannot be set, the stack trace is printed
		// and loading continues with the current look and feel.
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TicketBepCheckOrder() {
		// Both boxes list Utils4Tickets level paths, and the selected entry is what deploy later
		// passes to findPrismOrderByPath or findBepOrderByPath.
		prismLevelBox = new JComboBox(Utils4Tickets.listVsPaths(true));
		bepLevelBox   = new JComboBox(Utils4Tickets.listBepPaths(true));
		MyJTableCellManagerFactory.setHeaderColumn(valuesTable, 0);
		MyJTableCellManagerFactory.setTextEditor(valuesTable, 1);
		
		// The Result column is read-only because deploy overwrites it on every run.
		valuesTable.setEditableColumn(2, false);
		valuesTable.setColumnWidth(IX_TYPE, 130);
		valuesTable.setValueAt("Account",IY_ACCOUNT,IX_TYPE);
		valuesTable.setValueAt("State",IY_STATE,IX_TYPE);
		valuesTable.setValueAt("Lots",IY_LOTS,IX_TYPE);
		valuesTable.setValueAt("Price",IY_PRICE,IX_TYPE);
		valuesTable.setValueAt("Working Lots",IY_WORKING_LOTS,IX_TYPE);
		valuesTable.setValueAt("Filled  Lots",IY_FILLED_LOTS,IX_TYPE);
		valuesTable.setValueAt("'Hung' (only relevant for Prism)",IY_HUNG,IX_TYPE);

		Gui gui=new Gui();
		gui.set(gui.head(" Order Checking "),10,10,-10,35);
		int y=60;

		gui.set("Order Ref.:",10,y,100,18);	gui.set(orderRefField, 100, y, 170, 18);

		y+=20;
		gui.set("Prism Order Level: ",10,y,100,18);
		gui.set(prismLevelBox, 100, y, 170, 18);

		y+=20;
		gui.set("BEP Order Level: ",10,y,100,18);
		gui.set(bepLevelBox, 100, y, 170, 18);

		gui.set(valuesTable,10,135,-10, 200);
		// y is 100 here after two steps from 60, so the Reason label lands at 360, below the
		// table, which starts at 135 and is 200 high.
		y+=260;
		JLabel label=gui.set("Reason: ",10,y,100,18);
		y+=20;
		// y is now 380, so y-20 places this note at 360, on the same row as the Reason label, and
		// the scroll pane below starts at 380.
		label=gui.set("(Only Applicable when the Order is rejected)",60,y-20,-10,18);
		label.setFont(new JLabel().getFont().deriveFont(Font.ITALIC));
		gui.set(new JScrollPane(reasonArea),10,y,-10,60);
		reasonArea.setEditable(false);
		reasonArea.setFont(new JLabel().getFont());				
		setLayout(new BorderLayout());		
		add(gui.panel);
	}


	/**
	 * Loads a saved CheckOrderState into the form. Each expected value goes into column
	 * IX_EXPECTED, the Result column is left as it is, and the level boxes select the matching
	 * items.
	 */
	public void fillFromOrder(CheckOrderState order) {
		valuesTable.setValueAt(order.account,TicketBepCheckOrder.IY_ACCOUNT,TicketBepCheckOrder.IX_EXPECTED);
		valuesTable.setValueAt(order.filledLots,TicketBepCheckOrder.IY_FILLED_LOTS,TicketBepCheckOrder.IX_EXPECTED);
		valuesTable.setValueAt(order.lots,TicketBepCheckOrder.IY_LOTS,TicketBepCheckOrder.IX_EXPECTED);
		valuesTable.setValueAt(order.price,TicketBepCheckOrder.IY_PRICE,TicketBepCheckOrder.IX_EXPECTED);
		valuesTable.setValueAt(order.state,TicketBepCheckOrder.IY_STATE,TicketBepCheckOrder.IX_EXPECTED);
		valuesTable.setValueAt(order.workingLots,TicketBepCheckOrder.IY_WORKING_LOTS,TicketBepCheckOrder.IX_EXPECTED);
		valuesTable.setValueAt(order.hung,TicketBepCheckOrder.IY_HUNG,TicketBepCheckOrder.IX_EXPECTED);
		orderRefField.setText(order.orderRef);
		prismLevelBox.setSelectedItem(order.prismLevel);
		bepLevelBox.setSelectedItem(order.bepLevel);
	}

	/**
	 * Reads the form back into a new CheckOrderState. The literal row numbers are the IY_
	 * constants (0 account, 1 state, 2 lots, 3 price, 4 working, 5 filled, 6 hung), and column 1
	 * is IX_EXPECTED.
	 */
	public CheckOrderState buildOrder() {
		CheckOrderState order = new CheckOrderState();
		order.account = valuesTable.getValueAt(0,1);
		order.filledLots = valuesTable.getValueAt(5,1);
		order.lots = valuesTable.getValueAt(2,1);
		order.price = valuesTable.getValueAt(3,1);
		order.state = valuesTable.getValueAt(1,1);
		order.workingLots = valuesTable.getValueAt(4,1);
		order.hung = valuesTable.getValueAt(6,1);
		order.prismLevel = (String)prismLevelBox.getSelectedItem();
		order.bepLevel = (String)bepLevelBox.getSelectedItem();
		order.orderRef = orderRefField.getText();
		
		return order;
	}


	@Override
	public String getName() {
		// String concatenation turns a missing selection into the text null, so reference A with
		// no Prism level gives "A - null".
		return orderRefField.getText()+ " - " + prismLevelBox.getSelectedItem();
	}
	
	
    @Override
    public String test() throws Exception {
        // Returns a message rather than throwing. The level check fails only when both selections
        // equal the empty string, so a null selection in either box passes here.
        if("".equals(orderRefField.getText())) return "Unspecified Reference Name";
        if("".equals(prismLevelBox.getSelectedItem()) &&
        		"".equals(bepLevelBox.getSelectedItem())) 
        	return "Order Level must be specified";

    	return "SUCCESS";
    }
    
    /**
     * Returns the first mismatch message, or SUCCESS. A null or blank expected cell skips that
     * row. Account, state and hung are compared as exact strings. Lots, working lots and filled
     * lots are parsed as Integer and price as Double, so 07 matches 7 and 1.50 matches 1.5.
     */
    public String checkMismatches() {
        String exp;
        String obt;
        
        
        try{
        	exp = valuesTable.getValueAt(IY_ACCOUNT, IX_EXPECTED);
        	obt = valuesTable.getValueAt(IY_ACCOUNT, IX_RESULT);

        	if(null != exp && !"".equals(exp)) {
        		if(!exp.equals(obt)){
        			return "Account Mismatch";
        		}
        	}


        	exp =  valuesTable.getValueAt(IY_STATE, IX_EXPECTED);
        	obt =  valuesTable.getValueAt(IY_STATE, IX_RESULT);

        	if(null != exp && !"".equals(exp)) {
        		if(!exp.equals(obt)){
        			return "State Mismatch";
        		}
        	}

        	exp =  valuesTable.getValueAt(IY_LOTS, IX_EXPECTED);
        	obt =  valuesTable.getValueAt(IY_LOTS, IX_RESULT);

        	if(null != exp && !"".equals(exp)) {
        		// When the Expected cell is filled, an empty or non-numeric Result cell throws
        		// NumberFormatException here, and the catch below turns that into Invalid Numeric
        		// Value.
        		Integer intexp = new Integer(exp);
        		Integer intobt = new Integer(obt);
        		if(!intexp.equals(intobt)){
        			return "Lots Mismatch";
        		}}


        	exp =    valuesTable.getValueAt(IY_PRICE, IX_EXPECTED);
        	obt =    valuesTable.getValueAt(IY_PRICE, IX_RESULT);
        	if(null != exp && !"".equals(exp)) {
        		Double dobexp = new Double(exp);
        		Double dobobt = new Double(obt);
        		if(!dobexp.equals(dobobt)){
        			return "Price Mismatch";
        		}}


        	exp =  valuesTable.getValueAt(IY_WORKING_LOTS, IX_EXPECTED);
        	obt =  valuesTable.getValueAt(IY_WORKING_LOTS, IX_RESULT);
        	if(null != exp && !"".equals(exp)) {
        		Integer wlexp = new Integer(exp);
        		Integer wlobt = new Integer(obt);
        		if(!wlexp.equals(wlobt)){
        			return "Working Lots Mismatch";
        		}}

        	exp =    valuesTable.getValueAt(IY_FILLED_LOTS, IX_EXPECTED);
        	obt =    valuesTable.getValueAt(IY_FILLED_LOTS, IX_RESULT);
        	if(null != exp && !"".equals(exp)) {
        		Integer flexp = new Integer(exp);
        		Integer flobt = new Integer(obt);
        		if(!flexp.equals(flobt)){
        			return "Filled Lots Mismatch";
        		}}

        	exp =   valuesTable.getValueAt(IY_HUNG, IX_EXPECTED);
        	obt =    valuesTable.getValueAt(IY_HUNG, IX_RESULT);
        	if(null != exp && !"".equals(exp)) {
        		if(!exp.equals(obt)){
        			return "'Hung'-state Mismatch";
        		}}
        }catch(NumberFormatException ne){
        	return "Invalid Numeric Value";
        }
        return "SUCCESS";
    }
    

    /**
     * Opens this form on its own through KoalaPlayer, outside any scenario.
     */
    public static void main(String[] args) {
        KoalaPlayer.execute(new TicketBepCheckOrder());
    }

    @Override
    public void deploy(final ScenarioContext context) throws KoalaException {

    	// Results and reason are cleared first, so that if a lookup below throws, no values from
    	// an earlier run stay on screen.
    	reasonArea.setText("");
    	valuesTable.setValueAt("",IY_ACCOUNT,IX_RESULT);
    	valuesTable.setValueAt("",IY_FILLED_LOTS,IX_RESULT);
    	valuesTable.setValueAt("",IY_LOTS,IX_RESULT);
    	valuesTable.setValueAt("",IY_PRICE,IX_RESULT);
    	valuesTable.setValueAt("",IY_STATE,IX_RESULT);
    	valuesTable.setValueAt("",IY_WORKING_LOTS,IX_RESULT);
    	valuesTable.setValueAt("",IY_HUNG,IX_RESULT);
    	// Expected values are taken from the form as it stands at deploy time.
    	CheckOrderState order= buildOrder();
    	
    	// The context must hold a map from order reference to Order under the key ref2order.
    	HashMap<String, Order> ord = (HashMap<String, Order>)context.getValue("ref2order");
    	if(!ord.containsKey(order.orderRef)){
    		throw new KoalaException("refers to an unexisting OrderName. ");
    	}
    	Order torder = ord.get(order.orderRef);

    	// The two level steps run in turn on the current order, so if the Prism path leads to a
    	// BEPOrder, the BEP path is then applied to that child too. An order of neither type is
    	// checked as it stands.
    	if(torder instanceof PrismOrder){
    		if(order.prismLevel == null || order.prismLevel.length() == 0) {throw new KoalaException("Prism Order Level must be set for a Prism order");}
    		torder = Utils4Tickets.findPrismOrderByPath((PrismOrder)torder, order.prismLevel);
    		if(torder == null) throw new KoalaException("The Order  at " + order.prismLevel + " is null.");
    	}
    	if(torder instanceof BEPOrder){
    		if(order.bepLevel  == null  || order.bepLevel.length() == 0){throw new KoalaException("BEP Order Level must be set for a BEP order");}
    		torder = Utils4Tickets.findBepOrderByPath((BEPOrder)torder, order.bepLevel);
    		if(torder == null) throw new KoalaException("The Order  at " + order.bepLevel + " is null.");
    	}
    	valuesTable.setValueAt(torder.getDetails().getTraderAccount().getName(),IY_ACCOUNT,IX_RESULT);
    	valuesTable.setValueAt(""+torder.getDetails().getFilledLots(),IY_FILLED_LOTS,IX_RESULT);
    	valuesTable.setValueAt(""+torder.getDetails().getLots(),IY_LOTS,IX_RESULT);
    	// A missing price leaves the Result cell empty, so an expected price then gives Invalid
    	// Numeric Value.
    	String priceStr = "";
    	if(torder.getDetails().getPrice()!=null)
    		priceStr = torder.getDetails().getPrice().getDisplayString();
    	valuesTable.setValueAt(priceStr,IY_PRICE,IX_RESULT);
    	valuesTable.setValueAt(torder.getDetails().getShortDescription(),IY_STATE,IX_RESULT);
    	valuesTable.setValueAt(""+torder.getDetails().getWorkingLots(),IY_WORKING_LOTS,IX_RESULT);
    	
    	// Non-Prism orders get an empty hung cell, so any expected hung value on them always
    	// mismatches.
    	String isHung = "";
    	if(torder instanceof PrismOrder)
    		isHung = ""+((PrismOrder)torder).isPrismHung();
    	valuesTable.setValueAt(isHung,IY_HUNG,IX_RESULT);
    	
    	reasonArea.setText(torder.getDetails().getReason());
    	
    	// Any message other than SUCCESS, including Invalid Numeric Value, becomes the exception
    	// message for this step.
    	String message = checkMismatches();
    	if(! "SUCCESS".equals(message)) throw new KoalaException(message);


    }



	@Override
	public String getLabel() {
		return NAME;
	}



	/**
	 * Returns a new CheckOrderState on each call, built from the current form.
	 */
	@Override
	public Object get() {
		return buildOrder();
	}



	/**
	 * data must be a CheckOrderState; any other type throws ClassCastException.
	 */
	@Override
	public void set(Object data) {
		fillFromOrder((CheckOrderState)data);
		
	}

}
