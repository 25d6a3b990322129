/*
 * Converts BEP specifications to and from XML. Writing copies each spec into a
 * BEPSpecPropertyHolder whose getXMLString, together with the leg holders, emits nested elements
 * under a BEPStrategies root. Reading configures a Commons Digester so that each BEPSpecification
 * element builds a holder and element text flows into the holders' validating setters. Finished
 * legs are attached with addLeg, and finished specs go to addBEPSpecification on a per-call
 * converter, which keeps only valid specs with unseen names. The static swap flag in BEPUtils is
 * set for one parse, read by setTradable, and reset afterwards.
 */
package com.peltalor.core.bep;

import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.BEPSpec;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.Session;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BEPXMLConverter {

	private static Logger logger = Logger.getLogger(BEPXMLConverter.class);
	
	private static final String TAG_BEP_STRATEGIES =  "BEPStrategies";
	private static final String TAG_BEP_SPEC		  =  "BEPSpecification";
	private static final String TAG_BEP_NAME 		  =  "name";
	private static final String TAG_BEP_PRICING		  =  "pricing";
	private static final String TAG_BEP_COLOR		  =  "color";
	private static final String TAG_BEP_COLOR_ATTRIBUTE_RED    =  "red";
	private static final String TAG_BEP_COLOR_ATTRIBUTE_GREEN  =  "green";
	private static final String TAG_BEP_COLOR_ATTRIBUTE_BLUE   =  "blue";
	private static final String TAG_BEP_DEPTH		  =  "depth";
	private static final String TAG_LEG_SPEC		  =  "BEPLegSpecification";
	private static final String TAG_LEG_TRADABLE	  =  "tradable";
	private static final String TAG_LEG_VOLUME_RATIO  =  "volumeRatio";
	private static final String TAG_LEG_PRICE_RATIO	  =  "priceRatio";
	private static final String TAG_LEG_IMPLIED	      =  "implied";
	private static final String TAG_LEG_ACCOUNT		  =  "traderAccount";
	
	/**
	 * Collects the specs accepted by addBEPSpecification; getBEPSpecifications creates a fresh
	 * converter per call, so results from separate parses never mix.
	 */
	private List<BEPSpec> list = new ArrayList<BEPSpec>();
	
	/**
	 * Wraps each spec's serialized form in one BEPStrategies root element; an empty list yields
	 * only the opening and closing root tags, and no XML declaration is written.
	 */
	public static String getXMLString(List<BEPSpec> specList){
		StringBuilder xml = new StringBuilder();
		xml.append("\n<").append(TAG_BEP_STRATEGIES).append(">");
		for (BEPSpec specification : specList) {
			BEPSpecPropertyHolder bep = new BEPSpecPropertyHolder(specification);
			xml.append(bep.getXMLString());
		}
		xml.append("\n</").append(TAG_BEP_STRATEGIES).append(">");
		return xml.toString();
	}
	
	/**
	 * Specs that fail validation or repeat an earlier name are logged and left out rather than
	 * failing the parse; only a SAX error aborts, rethrown as IOException.
	 */
	public static List<BEPSpec> getBEPSpecifications(InputStream istream,Session session,boolean oldFile) throws IOException{
		// Must be set before parsing because setTradable reads it while leg elements are
		// processed; when oldFile is true each tradable code goes through BEPUtils.reorderPath
		// before lookup.
		BEPUtils.setSwapNeeded(oldFile);
		Digester digester = new Digester();
		// Do not resolve external entities from the parsed stream.
		try{
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e){
			logger.warn("Could not disable external XML entities", e);
		}
		BEPXMLConverter xmlConverter = new BEPXMLConverter();
		// The converter sits at the bottom of the Digester stack, so the SetNext rule for each
		// spec element calls addBEPSpecification on it.
		digester.push(xmlConverter);
		
		String bepSpecNode = TAG_BEP_STRATEGIES+"/"+ TAG_BEP_SPEC;
		
        // Builds one holder per spec element with its no-argument constructor and copies any
        // attributes of that element onto matching bean properties.
        digester.addObjectCreate(bepSpecNode, BEPSpecPropertyHolder.class);
        digester.addSetProperties(bepSpecNode);           
        // SetNext fires at the element's end tag, after all child rules have run, so
        // addBEPSpecification sees name, pricing, color, depth and every leg already set.
        digester.addSetNext(bepSpecNode,"addBEPSpecification");  	           

        digester.addCallMethod(bepSpecNode+"/"+TAG_BEP_NAME,"setName",0);
        digester.addCallMethod(bepSpecNode+"/"+TAG_BEP_PRICING,"setPricing",0);

        // Add a factory to construct color directly from the attributes.
        ColorFactory colourFactory = new ColorFactory();
        digester.addFactoryCreate(bepSpecNode+"/"+TAG_BEP_COLOR, colourFactory);
        digester.addSetNext(bepSpecNode+"/"+TAG_BEP_COLOR,"setColor");       
        
        // The body text is converted to Integer before setDepth is called; isValidBEPSpec later
        // requires the stored depth to be above zero.
        digester.addCallMethod(bepSpecNode+"/"+TAG_BEP_DEPTH,"setDepth",0,new Class[]{Integer.class});
        
        String legSpecNode = bepSpecNode+"/"+TAG_LEG_SPEC;
        digester.addObjectCreate(legSpecNode, BEPLegSpecPropertyHolder.class);
        digester.addSetNext(legSpecNode,"addLeg");  
        // The tradable code comes from the element body as parameter 0 and the session is injected
        // as parameter 1, so the holder can look the code up when the element ends.
        digester.addCallMethod(legSpecNode+"/"+TAG_LEG_TRADABLE,"setTradable",2,new Class[]{String.class,Session.class});
        digester.addCallParam(legSpecNode+"/"+TAG_LEG_TRADABLE, 0);
        digester.addObjectParam(legSpecNode+"/"+TAG_LEG_TRADABLE, 1, session);
        digester.addCallMethod(legSpecNode+"/"+TAG_LEG_VOLUME_RATIO,"setVolumeRatio",0,new Class[]{Integer.class});
        digester.addCallMethod(legSpecNode+"/"+TAG_LEG_PRICE_RATIO,"setPriceRatio",0,new Class[]{Double.class});
        
        // Converted to Boolean; this flag has no range check and does not take part in
        // isValidLegSpec.
        digester.addCallMethod(legSpecNode+"/"+TAG_LEG_IMPLIED,"setUsesImplied",0,new Class[]{Boolean.class});
        
        digester.addCallMethod(legSpecNode+"/"+TAG_LEG_ACCOUNT,"setTraderAccount",2,new Class[]{String.class,Session.class});
        
        digester.addCallParam(legSpecNode+"/"+TAG_LEG_ACCOUNT, 0);
        digester.addObjectParam(legSpecNode+"/"+TAG_LEG_ACCOUNT, 1, session);
        
        // Only SAXException is translated; an IOException from the stream propagates unchanged,
        // and the finally block resets the swap flag in every case.
        try{
        	digester.parse(istream);
        } catch (SAXException e){
        	logger.error("Failed to parse XML stream",e);
        	throw new IOException("BestX XML stream parsing error -"+e.getMessage());
		}	
        finally{
        	// Clearing the flag keeps setTradable calls made outside a legacy-file parse from
        	// reordering codes.
        	BEPUtils.setSwapNeeded(false);
        }
        return xmlConverter.list;
    }
        
	/**
	 * Called once per completed spec element. Name comparison is exact and case-sensitive, so the
	 * first valid spec with a given name wins; for example valid specs named "A", "A", "a" yield
	 * "A" and "a".
	 */
	public void addBEPSpecification(BEPSpecPropertyHolder bepSpecHolder){
		
		if(bepSpecHolder.isValidBEPSpec()) {
			for (BEPSpec spec : list) {
				if(spec.getName().equals(bepSpecHolder.getName())){
					logger.error("Duplicate BestX specification found "+bepSpecHolder.getName());
					return;
				}
			}
			list.add(bepSpecHolder);
		}
		else
			logger.error("Cannot add invalid BestX specification "+bepSpecHolder.getName());
	}

 	/**
 	 * Creates a java.awt.Color from the red, green and blue attributes of a color element; SetNext
 	 * then passes it to the holder's setColor.
 	 */
 	public static final class ColorFactory extends AbstractObjectCreationFactory {

 	    /* (non-Javadoc)
 	    * @see org.apache.commons.digester.AbstractObjectCreationFactory#createObject(org.xml.sax.Attributes)
 	    */
 	   public Object createObject(Attributes attributes) throws Exception {
 		   
 		  	// All three attributes are required; if any is missing an exception is thrown instead
 		  	// of returning a color.
 		  	if(attributes.getValue(TAG_BEP_COLOR_ATTRIBUTE_RED)	 != null 
 		     && attributes.getValue(TAG_BEP_COLOR_ATTRIBUTE_BLUE)!= null
 			 && attributes.getValue(TAG_BEP_COLOR_ATTRIBUTE_GREEN) != null){
 		   
 		   // A non-numeric value throws NumberFormatException, and Color rejects components
 		   // outside 0 to 255, so red="256" fails before reaching setColor.
 		   int red   = new Integer(attributes.getValue(TAG_BEP_COLOR_ATTRIBUTE_RED));
 		   int green = new Integer(attributes.getValue(TAG_BEP_COLOR_ATTRIBUTE_GREEN));
 		   int blue  = new Integer(attributes.getValue(TAG_BEP_COLOR_ATTRIBUTE_BLUE));
 		   
 		   return new Color(red,green,blue);
 	   	}
 		  	
 		else
 			throw new Exception("Mandatory attributes are not present for color tag.");
 	   }

 	}


	/**
	 * Mutable BEPSpec used as the Digester target when reading and as the serializer when writing.
	 * On bad input each setter logs, leaves the field unchanged and clears validBEPSpec instead of
	 * throwing, so parsing continues but the spec is later rejected.
	 */
	public static final class BEPSpecPropertyHolder extends BEPSpec{
		
		/**
		 * Sticky failure flag: once a setter or addLeg clears it, nothing sets it back to true.
		 */
		boolean validBEPSpec = true;
		List<BEPLegSpecPropertyHolder> legs = new ArrayList<BEPLegSpecPropertyHolder>(); 
		
		/**
		 * Combines the flag with completeness checks. For example three valid legs with depth 5
		 * pass, while one leg or five legs fail even when every field is correct.
		 */
		public boolean isValidBEPSpec(){
			return validBEPSpec 
				   && legs.size() >= 2 && legs.size() <= 4
				   && name != null
				   && pricing != null
				   && color != null
				   && depth > 0;
		}
		
		public BEPSpecPropertyHolder(){}
		
		/**
		 * Copies fields directly rather than through the validating setters; each leg is wrapped
		 * in a holder so getXMLString can serialize it, and addLeg still records whether that leg
		 * is valid.
		 */
		public BEPSpecPropertyHolder(BEPSpec bep){
			name = bep.getName();
			pricing = bep.getPricing();
			color = bep.getColor();
			depth = bep.getDepth();
			for (BEPLegSpec leg : bep.getLegsSpec()) {
				addLeg(new BEPLegSpecPropertyHolder(leg));
			}
		}
		
		/**
		 * Accepts 1 to 50 characters, so an empty name or a 51-character name is rejected.
		 */
		public void setName(String name) {
			if(name.length() >= 1 && name.length() <= 50)
				this.name = name;
			else{
				logger.error("Incorrect BestX strategy name "+name);
				validBEPSpec = false;
			}
		}
		
		/**
		 * Matches the text case-sensitively against each TickSize's toString, the same form
		 * getXMLString writes, so stored pricing reads back to the same constant.
		 */
		public void setPricing(String pricing) {
			for (TickSize tickSize : TickSize.values()) {
				if(pricing.equals(tickSize.toString())){
					this.pricing = tickSize;
					return;
				}
			}
			validBEPSpec = false;
			logger.error("Incorrect tick size found -"+pricing);
		}

	    /**
	     * Sets the color.
	     */
	    @Override
	    public void setColor(java.awt.Color color) {		
			if(color != null)
				this.color = color;
			else{
				validBEPSpec = false;
				logger.error("Color not specified");
			}
		}
		
		/**
		 * Accepts depths 1 to 20 inclusive; 0 or 21 is rejected.
		 */
		@Override
		public void setDepth(int depth) {
			if(depth>=1 && depth<=20)
				this.depth = depth;
			else{
				logger.error("Incorrect depth level "+depth);
				validBEPSpec = false;
			}
		}
		
		/**
		 * The leg is added even when invalid; the spec is marked invalid instead, so
		 * isValidBEPSpec fails.
		 */
		public void addLeg(BEPLegSpecPropertyHolder leg){
			if(!leg.isValidLegSpec())
				validBEPSpec = false;
			legs.add(leg);
		}
		
	    /**
	     * Emits the element layout that getBEPSpecifications reads back; a null color throws
	     * NullPointerException at getRed.
	     */
	    public String getXMLString(){
	    	StringBuilder xml = new StringBuilder();
	    	xml.append("\n\t<").append(TAG_BEP_SPEC).append(">");
	    	
	    	xml.append("\n\t\t<").append(TAG_BEP_NAME).append(">");
	    	// The name is written XML-escaped, so a name holding '<' or '&' reads back.
	    	xml.append(PrismSpecification.encodeXMLvalue(name));
	    	xml.append("</").append(TAG_BEP_NAME).append(">");
	    	
	    	xml.append("\n\t\t<").append(TAG_BEP_PRICING).append(">");
	    	xml.append(pricing);
	    	xml.append("</").append(TAG_BEP_PRICING).append(">");
	    	
	    	xml.append("\n\t\t<").append(TAG_BEP_COLOR).append(" ");
	    	xml.append(TAG_BEP_COLOR_ATTRIBUTE_RED).append("=\"").append(color.getRed()).append("\" ");
	    	xml.append(TAG_BEP_COLOR_ATTRIBUTE_GREEN).append("=\"").append(color.getGreen()).append("\" ");
	    	xml.append(TAG_BEP_COLOR_ATTRIBUTE_BLUE).append("=\"").append(color.getBlue()).append("\" ");
	    	xml.append("/>");
	    	
	    	xml.append("\n\t\t<").append(TAG_BEP_DEPTH).append(">");
	    	xml.append(depth);
	    	xml.append("</").append(TAG_BEP_DEPTH).append(">");
	    	
			// Legs are written in insertion order, and addLeg receives them in document order when
			// read back.
			for (BEPLegSpecPropertyHolder leg : legs) {
				xml.append(leg.getXMLString());
			}
	    	
	    	xml.append("\n\t</").append(TAG_BEP_SPEC).append(">");
	    	return xml.toString();
	    }

		/**
		 * Returns a new list on each call, so changes to it do not alter the holder's legs.
		 */
		@Override
		public List<BEPLegSpec> getLegsSpec() {
			List<BEPLegSpec> list = new ArrayList<BEPLegSpec>();
			for (BEPLegSpecPropertyHolder leg : legs) {
				list.add(leg);
			}
			return list;
		}
	}
	
	/**
	 * Leg counterpart of BEPSpecPropertyHolder with its own sticky validLegSpec flag, cleared by
	 * the range-checking setters and by a failed tradable lookup.
	 */
	public static final class BEPLegSpecPropertyHolder extends BEPLegSpec{

		boolean validLegSpec = true;
		
		public BEPLegSpecPropertyHolder() {}
		
		/**
		 * Copies the leg without validation; validLegSpec stays true, so isValidLegSpec checks
		 * only the field values.
		 */
		public BEPLegSpecPropertyHolder(BEPLegSpec legSpec) {
			tradable = legSpec.getTradable();
			volumeRatio = legSpec.getVolumeRatio();
			priceRatio = legSpec.getPriceRatio();
			usesImplied = legSpec.usesImplied();
			traderAccount = legSpec.getTraderAccount();
		}
		
		public boolean isValidLegSpec() {
			return validLegSpec 
			   	   && tradable != null
			       && volumeRatio != 0
			       && priceRatio != 0.0 ;
		}
		
		/**
		 * Looks the code up in the session's data source; an unknown code sets tradable to null
		 * and marks the leg invalid.
		 */
		public void setTradable(String tradableCode, Session session) {
			if(BEPUtils.isSwapNeeded())
				tradableCode = BEPUtils.reorderPath(tradableCode);
			tradable = session.getDataSource().getTradable(tradableCode);
			if(tradable==null){
				logger.error("Cannot find tradable. Tradable code ="+tradableCode);
				validLegSpec = false;
			}
		}
		
		/**
		 * Only values below 1 fail, since every int is at most Integer.MAX_VALUE.
		 */
		public void setVolumeRatio(int volumeRatio) {
			if(volumeRatio>=1 && volumeRatio<=Integer.MAX_VALUE)
				this.volumeRatio = volumeRatio;
			else{
				logger.error("Invalid volume ratio"+volumeRatio);
				validLegSpec = false;
			}
		}

		/**
		 * Accepts 0.01 to 100000.0 inclusive; for example 0.005 is rejected and the previous value
		 * is kept.
		 */
		public void setPriceRatio(double priceRatio) {
			if(priceRatio<0.01 || priceRatio>100000.0){
				logger.error("Invalid price ratio"+priceRatio);
				validLegSpec = false;
			}else
				this.priceRatio = priceRatio;
		}
		
		public void setUsesImplied(boolean usesImplied) {
			this.usesImplied = usesImplied;
		}
		
		/**
		 * Does not validate: whatever getAccount returns is stored and the leg's validity is
		 * unaffected; a null account name leaves the field as it was.
		 */
		public void setTraderAccount(String traderAccount, Session session){
			if(traderAccount != null){
				this.traderAccount = session.getDataSource().getAccount(traderAccount);
			}
		}
		
		/**
		 * The tradable is written by its code, which setTradable looks up again on reading; a null
		 * tradable throws NullPointerException here.
		 */
		public String getXMLString(){
			StringBuilder xml = new StringBuilder();
	    	xml.append("\n\t\t<").append(TAG_LEG_SPEC).append(">");
	    	
	    	xml.append("\n\t\t\t<").append(TAG_LEG_TRADABLE).append(">");
	    	xml.append(tradable.getCode());
	    	xml.append("</").append(TAG_LEG_TRADABLE).append(">");
	    	
	    	xml.append("\n\t\t\t<").append(TAG_LEG_VOLUME_RATIO).append(">");
	    	xml.append(volumeRatio);
	    	xml.append("</").append(TAG_LEG_VOLUME_RATIO).append(">");
	    	
	    	xml.append("\n\t\t\t<").append(TAG_LEG_PRICE_RATIO).append(">");
	    	xml.append(priceRatio);
	    	xml.append("</").append(TAG_LEG_PRICE_RATIO).append(">");

	    	xml.append("\n\t\t\t<").append(TAG_LEG_IMPLIED).append(">");
	    	xml.append(usesImplied);
	    	xml.append("</").append(TAG_LEG_IMPLIED).append(">");

	    	xml.append("\n\t\t\t<").append(TAG_LEG_ACCOUNT).append(">");
	    	// Written via the account's toString, which must match what getAccount accepts
	    	// for the file to load again.
	    	xml.append(traderAccount);
	    	xml.append("</").append(TAG_LEG_ACCOUNT).append(">");

	    	xml.append("\n\t\t</").append(TAG_LEG_SPEC).append(">");
	    	return xml.toString();
		}
	}
}
