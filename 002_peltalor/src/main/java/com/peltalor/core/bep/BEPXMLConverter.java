/*
 * Converts BestX strategy specifications to and from XML. Writing wraps each BEPSpec in a
 * BEPSpecPropertyHolder, whose getXMLString emits the spec and its legs inside a BEPStrategies
 * root. Reading configures a Commons Digester so that each BEPSpecification element builds a
 * BEPSpecPropertyHolder, each BEPLegSpecification builds a BEPLegSpecPropertyHolder, and child
 * elements drive validating setters that mark their holder invalid instead of throwing. Finished
 * legs are attached to their spec, and finished specs go to addBEPSpecification, which keeps only
 * valid ones with unique names. Tradable-code reordering during a parse is switched through the
 * static swap flag in BEPUtils.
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

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Instances are created only inside getBEPSpecifications, where one sits at the root of the
 * Digester stack and collects the accepted specs.
 */
public class BEPXMLConverter {

	private static Logger logger = Logger.getLogger(BEPXMLConverter.class);

	// BEP Specification tags
	private static final String TAG_BEP_STRATEGIES = "BEPStrategies";

	private static final String TAG_BEP_SPEC = "BEPSpecification";

	private static final String TAG_BEP_NAME = "name";

	private static final String TAG_BEP_PRICING = "pricing";

	private static final String TAG_BEP_COLOR = "color";

	/**
	 * Color is written as a self-closing element with these three attributes, and ColorFactory
	 * reads them back.
	 */
	private static final String TAG_BEP_COLOR_ATTRIBUTE_RED = "red";

	private static final String TAG_BEP_COLOR_ATTRIBUTE_GREEN = "green";

	private static final String TAG_BEP_COLOR_ATTRIBUTE_BLUE = "blue";

	private static final String TAG_BEP_DEPTH = "depth";

	// Leg specification tags
	private static final String TAG_LEG_SPEC = "BEPLegSpecification";

	/**
	 * Leg child element names, written by BEPLegSpecPropertyHolder.getXMLString and matched by the
	 * leg rules in getBEPSpecifications.
	 */
	private static final String TAG_LEG_TRADABLE = "tradable";

	private static final String TAG_LEG_VOLUME_RATIO = "volumeRatio";

	private static final String TAG_LEG_PRICE_RATIO = "priceRatio";

	private static final String TAG_LEG_IMPLIED = "implied";

	private static final String TAG_LEG_ACCOUNT = "traderAccount";

	/**
	 * Transient set of BEP specifications
	 */
	private List<BEPSpec> specs = new ArrayList<BEPSpec>();

	/**
	 * getXMLString - return the XML String for the list of BestX Specifications
	 * 
	 * @param specList
	 */
	public static String getXMLString(List<BEPSpec> specList) {
		// Strategy names are escaped so that names containing '<' or '&' parse back.
		StringBuilder result = new StringBuilder();
		// Open strategy list tag
		result.append("\n<").append(TAG_BEP_STRATEGIES).append(">");
		// An empty list yields only the opening and closing BEPStrategies tags.
		for (BEPSpec spec : specList) {
			// The wrapping constructor copies fields without the setters' range checks, so values
			// are written as they are.
			BEPSpecPropertyHolder specHolder = new BEPSpecPropertyHolder(spec);
			result.append(specHolder.getXMLString());
		}
		// Close strategy list tag
		result.append("\n</").append(TAG_BEP_STRATEGIES).append(">");
		return result.toString();
	}

	/**
	 * getBEPSpecifications - method to return a list of BEPSpecs created from
	 * the input stream
	 * 
	 * @param stream
	 * @param session
	 */
	public static List<BEPSpec> getBEPSpecifications(InputStream stream,
			Session session, boolean swapNeeded) throws IOException {
		// The flag is static and read by setTradable while the parse runs, so it must be set
		// before digester.parse. The finally block resets it to false whether the parse succeeds
		// or fails.
		BEPUtils.setSwapNeeded(swapNeeded);
		Digester digester = new Digester();
		// Push converter onto the digester
		BEPXMLConverter converter = new BEPXMLConverter();
		// Because the converter sits at the bottom of the object stack, the SetNext rule for
		// BEPSpecification calls addBEPSpecification on it.
		digester.push(converter);
		{
			String bepSpecPatterns = TAG_BEP_STRATEGIES + "/" + TAG_BEP_SPEC;
			// A new holder is created when a BEPSpecification element starts. addSetProperties
			// copies any attributes of that element onto matching holder properties.
			digester.addObjectCreate(bepSpecPatterns,
					BEPSpecPropertyHolder.class);
			digester.addSetProperties(bepSpecPatterns);
			// SetNext fires when the element ends, after all child rules, so addBEPSpecification
			// sees the finished name, pricing, color, depth and legs.
			digester.addSetNext(bepSpecPatterns, "addBEPSpecification");
			// Attributes
			// name
			digester.addCallMethod(bepSpecPatterns + "/" + TAG_BEP_NAME,
					"setName", 0);
			// tick size
			digester.addCallMethod(bepSpecPatterns + "/" + TAG_BEP_PRICING,
					"setPricing", 0);
			// color
			ColorFactory colorFactory = new ColorFactory();
			// ColorFactory builds a Color from the element's attributes. setColor then passes it
			// to the spec holder beneath it on the stack.
			digester.addFactoryCreate(bepSpecPatterns + "/" + TAG_BEP_COLOR,
					colorFactory);
			digester.addSetNext(bepSpecPatterns + "/" + TAG_BEP_COLOR,
					"setColor");
			// depth
			digester.addCallMethod(bepSpecPatterns + "/" + TAG_BEP_DEPTH,
					"setDepth", 0, new Class[] { Integer.class });
			// BEP Leg Specifications
			String bepLegSpecPattern = bepSpecPatterns + "/" + TAG_LEG_SPEC;
			// Leg rules nest under the spec pattern, so each leg holder sits above its spec holder
			// on the stack.
			digester
					.addObjectCreate(bepLegSpecPattern,
							BEPLegSpecPropertyHolder.class);
			// addLeg runs when the leg element ends, after the tradable, ratio, implied and
			// account calls, so its validity check sees the complete leg.
			digester.addSetNext(bepLegSpecPattern, "addLeg");
			// tradable
			digester.addCallMethod(bepLegSpecPattern + "/" + TAG_LEG_TRADABLE,
					"setTradable", 2, new Class[] { String.class,
							Session.class });
			// Parameter 0 is the element's body text and parameter 1 is the session passed in, so
			// setTradable can resolve the code against the session's data source.
			digester.addCallParam(bepLegSpecPattern + "/" + TAG_LEG_TRADABLE, 0);
			digester.addObjectParam(bepLegSpecPattern + "/" + TAG_LEG_TRADABLE,
					1, session);
			// volume ratio
			digester.addCallMethod(bepLegSpecPattern + "/"
					+ TAG_LEG_VOLUME_RATIO, "setVolumeRatio", 0,
					new Class[] { Integer.class });
			// price ratio
			digester.addCallMethod(bepLegSpecPattern + "/" + TAG_LEG_PRICE_RATIO,
					"setPriceRatio", 0, new Class[] { Double.class });
			// implied
			digester.addCallMethod(bepLegSpecPattern + "/" + TAG_LEG_IMPLIED,
					"setUsesImplied", 0, new Class[] { Boolean.class });
			// trader account
			digester.addCallMethod(bepLegSpecPattern + "/" + TAG_LEG_ACCOUNT,
					"setTraderAccount", 2, new Class[] { String.class,
							Session.class });
			// Same pairing as for tradable: the body text is the account code and the session
			// resolves it.
			digester.addCallParam(bepLegSpecPattern + "/" + TAG_LEG_ACCOUNT, 0);
			digester.addObjectParam(bepLegSpecPattern + "/" + TAG_LEG_ACCOUNT,
					1, session);
		}
		try {
			// Specs are validated and collected one by one as each BEPSpecification element
			// closes.
			digester.parse(stream);
		} catch (SAXException exception) {
			logger.error("Failed to parse XML stream", exception);
			// Parse errors are logged and rethrown as an IOException carrying the SAX message, the
			// only checked exception this method declares.
			throw new IOException("BestX XML stream parsing error -"
					+ exception.getMessage());
		} finally {
			BEPUtils.setSwapNeeded(false);
		}
		// Holds only specs that passed validation and name de-duplication. It is empty if none did
		// or if the stream had no BEPSpecification element.
		return converter.specs;

	}

	/**
	 * addBEPSpecification
	 * 
	 * @param newSpec
	 */
	public void addBEPSpecification(BEPSpecPropertyHolder newSpec) {
		// Invalid specs are dropped with a log entry rather than failing the whole parse.
		if (newSpec.isValidBEPSpec()) {
			for (BEPSpec spec : specs) {
				// A valid spec always has a non-null name. The comparison is exact and
				// case-sensitive, and the first spec with a given name wins: of two specs named
				// Spread, the earlier one in the stream is kept.
				if (spec.getName().equals(newSpec.getName())) {
					// Duplicate specification
					logger.error("Duplicate BestX specification found "
							+ newSpec.getName());
					return;
				}
			}
			// Add the new specification
			specs.add(newSpec);
		} else {
			logger.error("Cannot add invalid BestX specification "
					+ newSpec.getName());
		}
	}

	/**
	 * Static inner class to hold the values of a BestX specification
	 * 
	 */
	public final static class BEPSpecPropertyHolder extends BEPSpec {

		/**
		 * Cleared by any setter or by addLeg when a value is rejected, and never set back to true.
		 */
		boolean validBEPSpec = true;

		/**
		 * Legs are kept as holder types so getXMLString can call each leg's own getXMLString, and
		 * getLegsSpec exposes them as BEPLegSpec.
		 */
		List<BEPLegSpecPropertyHolder> legs = new ArrayList<BEPLegSpecPropertyHolder>();

		/**
		 * Constructor used for instantiating object from XML
		 * 
		 */
		public BEPSpecPropertyHolder() {
			super();
		}

		/**
		 * Is this a valid specification
		 */
		public boolean isValidBEPSpec() {

			// The flag catches values a setter rejected. The checks after it catch required values
			// that were never set.
			if (!validBEPSpec) {
				return false;
			}
			// Check that there are 2- max no of legs
			if (legs.size() < 2 || legs.size() > 4) {
				// Two to four legs inclusive are accepted: three legs pass, while one or five
				// fail.
				return false;
			}
			// Check all attributes are valid
			return name != null && pricing != null && color != null
					&& depth > 0;
		}

		/**
		 * Constructor for creating XMLFile from an existing specification
		 * 
		 * @param spec
		 */
		public BEPSpecPropertyHolder(BEPSpec spec) {
			// Fields are assigned directly, not through the setters, so the name, pricing and
			// depth checks are skipped. validBEPSpec stays true unless a leg is invalid.
			this.name = spec.getName();
			this.pricing = spec.getPricing();
			this.color = spec.getColor();
			this.depth = spec.getDepth();

			for (BEPLegSpec legSpec : spec.getLegsSpec()) {
				// Goes through addLeg so an invalid or incomplete leg carries over to the spec.
				addLeg(new BEPLegSpecPropertyHolder(legSpec));
			}
		}

		/**
		 * setName
		 * 
		 * @param name
		 */
		public void setName(String name) {
			// Make sure name supplied is within size constraint
			if (name.length() < 1 || name.length() > 50) {
				// A rejected name leaves the field unchanged. A 51-character name, for example,
				// marks the spec invalid, and isValidBEPSpec then rejects it.
				logger.error("Incorrect BestX strategy name " + name);
				this.validBEPSpec = false;
			} else {
				this.name = name;
			}
		}

		/**
		 * setPricing
		 * 
		 * @param name
		 */
		public void setPricing(String name) {
			// Make sure tick size is valid
			int index = 0;
			TickSize value = null;
			// Linear search comparing the text with each TickSize constant's toString, exactly and
			// case-sensitively. getXMLString writes pricing through toString, so written values
			// read back to the same constant.
			while (index < TickSize.values().length) {
				value = TickSize.values()[index++];
				if (name.equals(value.toString())) {
					this.pricing = value;
					// Found - return
					return;
				}
				// Keep checking until last item found
			}
			// Otherwise incorrect tick size found
			this.validBEPSpec = false;
			// Reached only when no constant matched, and pricing keeps its previous value.
			logger.error("Incorrect tick size found -" + name);
		}

		/**
		 * setColor
		 * 
		 * @see com.peltalor.api.BEPSpec#setColor(java.awt.Color)
		 */
		@Override
		public void setColor(Color color) {
			// On the parse path, the color either comes from ColorFactory or the factory fails
			// first, so a null color reaches here only through a direct call.
			if (color != null) {
				this.color = color;
			} else {
				this.validBEPSpec = false;
				logger.error("Color not specified");
			}
		}

		/**
		 * @see com.peltalor.api.BEPSpec#setDepth(int)
		 */
		@Override
		public void setDepth(int depth) {
			// Depth must be 1 to 20 inclusive. For example, 20 is stored, while 0 or 21 leaves
			// depth unchanged and marks the spec invalid.
			if (depth < 1 || depth > 20) {
				logger.error("Incorrect depth level " + depth);
				this.validBEPSpec = false;
			} else {
				this.depth = depth;
			}
		}

		/**
		 * addLeg
		 * 
		 * @param leg
		 */
		public void addLeg(BEPLegSpecPropertyHolder leg) {
			// The leg is kept even when invalid, so the leg count still reflects the input, but
			// the spec as a whole will then be rejected.
			if (!leg.isValidLegSpec()) {
				validBEPSpec = false;
			}
			legs.add(leg);
		}

		/**
		 * Returns the XML used for storing this object
		 */
		public String getXMLString() {
			// Expects color to be non-null and each leg to have a tradable, because both are
			// dereferenced while writing.
			StringBuilder result = new StringBuilder();
			// Open tag
			result.append("\n\t<").append(TAG_BEP_SPEC).append(">");
			// Value
			result.append("\n\t\t<").append(TAG_BEP_NAME).append(">");
			// Only the name is encoded. Pricing, depth and the leg values are appended as their
			// plain string forms.
			result.append(PrismSpecification.encodeXMLvalue(this.name));
			result.append("</").append(TAG_BEP_NAME).append(">");
			// Pricing
			result.append("\n\t\t<").append(TAG_BEP_PRICING).append(">");
			result.append(this.pricing);
			result.append("</").append(TAG_BEP_PRICING).append(">");
			// Color
			result.append("\n\t\t<").append(TAG_BEP_COLOR).append(" ");
			// For example, Color(255,128,0) is written as color red="255" green="128" blue="0" in
			// a self-closing tag, which ColorFactory reads back.
			result.append(TAG_BEP_COLOR_ATTRIBUTE_RED).append("=\"").append(
					color.getRed()).append("\" ");
			result.append(TAG_BEP_COLOR_ATTRIBUTE_GREEN).append("=\"").append(
					color.getGreen()).append("\" ");
			result.append(TAG_BEP_COLOR_ATTRIBUTE_BLUE).append("=\"").append(
					color.getBlue()).append("\" ");
			result.append("/>");
			// Depth
			result.append("\n\t\t<").append(TAG_BEP_DEPTH).append(">");
			result.append(depth);
			result.append("</").append(TAG_BEP_DEPTH).append(">");

			// Legs
			for (BEPLegSpecPropertyHolder leg : legs) {
				result.append(leg.getXMLString());
			}

			// close tag
			result.append("\n\t</").append(TAG_BEP_SPEC).append(">");
			// Return the data
			return result.toString();
		}

		@Override
		public List<BEPLegSpec> getLegsSpec() {
			// A new list is built on every call, so adding or removing entries in it leaves this
			// spec's legs unchanged, though the leg objects themselves are shared.
			List<BEPLegSpec> newList = new ArrayList<BEPLegSpec>();
			for (BEPLegSpecPropertyHolder holder : legs) {
				newList.add(holder);
			}
			return newList;
		}

	}

	public final static class BEPLegSpecPropertyHolder extends BEPLegSpec {

		/**
		 * Cleared when setTradable, setVolumeRatio or setPriceRatio rejects a value, and never set
		 * back to true.
		 */
		boolean validLegSpec = true;

		/**
		 * Constructor
		 * 
		 */
		public BEPLegSpecPropertyHolder() {
			super();
		}

		/**
		 * Constructor
		 * 
		 * @param legSpec
		 */
		public BEPLegSpecPropertyHolder(BEPLegSpec legSpec) {
			// Fields are copied without the setters' checks, so a copied leg keeps whatever
			// tradable and ratios the source had.
			this.tradable = legSpec.getTradable();
			this.volumeRatio = legSpec.getVolumeRatio();
			this.priceRatio = legSpec.getPriceRatio();
			this.usesImplied = legSpec.usesImplied();
			this.traderAccount = legSpec.getTraderAccount();
		}

		/**
		 * Is this a valid leg specification
		 */
		public boolean isValidLegSpec() {
			if (!this.validLegSpec) {
				return false;
			}
			// Besides the flag, the leg needs a resolved tradable and two non-zero ratios.
			return tradable != null && volumeRatio != 0 && priceRatio != 0.0;
		}

		/**
		 * setTradable
		 * 
		 * @param tradableCode
		 * @param session
		 */
		public void setTradable(String tradableCode, Session session) {
			// Set by getBEPSpecifications for the length of a parse. With it on, per
			// BEPUtils.reorderPath, A/B/C is looked up as C/B/A and A/B/C/D as D/B/C/A.
			if (BEPUtils.isSwapNeeded()) {
				// Tradable code is the wrong way round
				tradableCode = BEPUtils.reorderPath(tradableCode);
			}
			// The data source lookup decides validity: a null result marks the leg invalid, and
			// addLeg then marks its spec invalid.
			tradable = session.getDataSource().getTradable(tradableCode);
			if (tradable == null) {
				logger.error("Cannot find tradable. Tradable code ="
						+ tradableCode);
				this.validLegSpec = false;
			}
		}

		/**
		 * setVolumeRatio
		 * 
		 * @param volumeRatio
		 */
		public void setVolumeRatio(int volumeRatio) {
			// Rejects zero and negative ratios, such as 0 or -2. Any positive int is stored.
			if (volumeRatio < 1 || volumeRatio > Integer.MAX_VALUE) {
				logger.error("Invalid volume ratio" + volumeRatio);
				this.validLegSpec = false;
			} else {
				this.volumeRatio = volumeRatio;
			}
		}

		/**
		 * setPriceRatio
		 * 
		 * @param priceRatio
		 */
		public void setPriceRatio(double priceRatio) {
			// Accepts 0.01 to 100000 inclusive. For example, 0.5 is stored, while 0.005 is
			// rejected and leaves priceRatio unchanged.
			if (priceRatio < 0.01 || priceRatio > 100000) {
				logger.error("Invalid price ratio" + priceRatio);
				this.validLegSpec = false;
			} else {
				this.priceRatio = priceRatio;
			}
		}

		/**
		 * setUsesImplied
		 * 
		 * @param usesImplied
		 */
		public void setUsesImplied(boolean usesImplied) {
			// Not checked, so the implied flag never affects validity.
			this.usesImplied = usesImplied;
		}

		/**
		 * setTraderAccount
		 * 
		 */
		public void setTraderAccount(String account, Session session) {
			// A null account leaves traderAccount as it was. A lookup result is stored even if
			// null, and an unresolved account does not invalidate the leg.
			if (account != null) {
				traderAccount = session.getDataSource().getTraderAccount(
						account);
			}
		}

		/**
		 * getXMLString
		 */
		public String getXMLString() {
			StringBuilder result = new StringBuilder();
			// Open
			result.append("\n\t\t<").append(TAG_LEG_SPEC).append(">");
			// Tradable
			result.append("\n\t\t\t<").append(TAG_LEG_TRADABLE).append(">");
			// The code is written in stored order so that setTradable can resolve it again when
			// the XML is read.
			result.append(tradable.getCode());
			result.append("</").append(TAG_LEG_TRADABLE).append(">");
			// Volume ratio
			result.append("\n\t\t\t<").append(TAG_LEG_VOLUME_RATIO).append(">");
			result.append(volumeRatio);
			result.append("</").append(TAG_LEG_VOLUME_RATIO).append(">");
			// Price ratio
			result.append("\n\t\t\t<").append(TAG_LEG_PRICE_RATIO).append(">");
			result.append(priceRatio);
			result.append("</").append(TAG_LEG_PRICE_RATIO).append(">");
			// Implied
			result.append("\n\t\t\t<").append(TAG_LEG_IMPLIED).append(">");
			result.append(usesImplied);
			result.append("</").append(TAG_LEG_IMPLIED).append(">");
			// Trader Account
			result.append("\n\t\t\t<").append(TAG_LEG_ACCOUNT).append(">");
			// Appended through its string form, which is the text null when no account is set.
			result.append(traderAccount);
			result.append("</").append(TAG_LEG_ACCOUNT).append(">");
			// End
			result.append("\n\t\t</").append(TAG_LEG_SPEC).append(">");
			// Return result
			return result.toString();

		}
	}

	/**
	 * Color factory
	 * 
	 */
	public final static class ColorFactory extends AbstractObjectCreationFactory {

		/**
		 * @see org.apache.commons.digester.ObjectCreationFactory#createObject(org.xml.sax.Attributes)
		 */
		public Object createObject(Attributes attrs) throws Exception {
			// All three attributes are required, and a missing one throws, aborting the parse.
			if (attrs.getValue(TAG_BEP_COLOR_ATTRIBUTE_RED) == null
					|| attrs.getValue(TAG_BEP_COLOR_ATTRIBUTE_BLUE) == null
					|| attrs.getValue(TAG_BEP_COLOR_ATTRIBUTE_GREEN) == null) {
				throw new Exception(
						"Mandatory attributes are not present for color tag.");
			}

			// Values are parsed as decimal integers, so non-numeric text throws
			// NumberFormatException. AWT's Color constructor also rejects components outside 0 to
			// 255.
			int red = new Integer(attrs.getValue(TAG_BEP_COLOR_ATTRIBUTE_RED)); // Mandatory
			int green = new Integer(attrs
					.getValue(TAG_BEP_COLOR_ATTRIBUTE_GREEN)); // Mandatory
			int blue = new Integer(attrs.getValue(TAG_BEP_COLOR_ATTRIBUTE_BLUE)); // Mandatory

			return new Color(red, green, blue);
		}

	}

}
