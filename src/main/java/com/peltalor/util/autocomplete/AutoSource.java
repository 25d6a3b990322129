package com.peltalor.util.autocomplete;

import com.peltalor.util.PreferencesStateful;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * This class represents a list of previous entries made when a user is
 * prompted. The user can be prompted by an AutoTextField
 * 
 * @see AutoTextField
 */
public class AutoSource implements PreferencesStateful
{
   /**
    * The default maximum number of values allowed in the source.
    */
   public static final int           MAX_SIZE          = 20;

   /**
    * The default setting of the caseSensitive property
    * 
    * @see AutoSource#isCaseSensitive()
    */
   public static final boolean       CASE_SENSITIVE    = true;

   /**
    * The name of the context that will be used as a default context.
    */
   public static final String        DEFAULT_CONTEXT   = "default";

   /**
    * Most recent value first. Values are trimmed, not empty, and unique (duplicates are checked
    * with equals).
    */
   protected java.util.LinkedList<String> values;

   /**
    * The maximum number of values that this source will maintain.
    */
   protected int                     maxSize;

   /**
    * Whether or not this source will return exact matches for strings.
    * 
    * @see #isCaseSensitive()
    */
   protected boolean                 caseSensitive;

   /**
    * The context name of the AutoSource object to be used for differentiation.
    */
   protected String                  context;

   /**
    * Constructs an AutoSource with the default context and maximum number of
    * values.
    */
   public AutoSource()
   {
      this(DEFAULT_CONTEXT);
   }

   /**
    * Constructs an AutoSource with a specified context and the default maximum
    * number of values.
    * 
    * @param context
    *           the name of the context
    */
   public AutoSource(String context)
   {
      this.values = new java.util.LinkedList<String>();
      this.maxSize = MAX_SIZE;
      this.caseSensitive = CASE_SENSITIVE;
      setContext(context);
   }

   /**
    * Adds a value to the AutoSource. This performs two functions
    * <ul>
    * <li>1. It checks to see if the source already contains the specified
    * <code>value</code>. If it does, the values is removed.</li>
    * <li>2. Then the value is placed at the head of the list.</li>
    * </ul>
    * 
    * @param value
    *           the value to add
    */
   public synchronized void addValue(String value)
   {
      if (value == null)
         return;

      value = value.trim();

      if (value.length() == 0)
         return;

      // Re-adding a value moves it to the front instead of storing it twice.
      if (values.contains(value))
         values.remove(value);
      values.addFirst(value);

      // Oldest entries are dropped from the end once there are more than maxSize.
      trimToMaxSize();
   }

   /**
    * Returns the first string in this source that matches the pattern
    * specified by <code>start</code>.
    * <p>
    * This will be dependent upon whether the source is case sensitive. You can
    * set this using the {@link #setCaseSensitive(boolean)} method. By default
    * the source is case sensitive.
    * </p>
    * 
    * @param start
    *           The pattern to attempt to use to find in the set of values. This
    *           is equivalent to the {@link String#startsWith(String)} method.
    * @return The first matching value in the list or null if not such value.
    */
   public synchronized String findFirstMatch(String start)
   {
      if (start == null || start.length() == 0)
         return null;

      // First match in recency order, so the most recently used matching value wins.
      for(String t : values)
      {
         if (t == null)
            continue;

         // Case-insensitive comparison uses the default locale through toLowerCase.
         if (!isCaseSensitive() && t.toLowerCase().startsWith(start.toLowerCase()))
            return t;

         if (isCaseSensitive() && t.startsWith(start))
            return t;
      }

      return null;
   }

   /**
    * Returns the all matching strings from the list.
    * 
    * @param prefix
    *           the prefix the values have to start with
    * @return the matching values
    */
   public synchronized String[] findAllMatches(String prefix)
   {
      // Unlike findFirstMatch, a null prefix throws here, and an empty prefix matches every value.
      List<String> result = new ArrayList<String>();
      for(String t : values)
      {
         if (t == null)
            continue;

         if (!isCaseSensitive() && t.toLowerCase().startsWith(prefix.toLowerCase()))
            result.add(t);

         if (isCaseSensitive() && t.startsWith(prefix))
            result.add(t);
      }

      return result.toArray(new String[result.size()]);
   }

   /**
    * Gets the number of values in this AutoSource object.
    * 
    * @return the number of values in this AutoSource object.
    */
   public int count()
   {
      return values.size();
   }

   public String getMostRecent()
   {
      // Throws NoSuchElementException when the source is empty, so callers check count() first.
      return values.getFirst();
   }

   public int getMaxSize()
   {
      return maxSize;
   }

   /**
    * Sets the maximum size of this AutoSource and trims the list to the
    * specified size.
    * 
    * @param maxSize
    *           the maximum number of values
    */
   public synchronized void setMaxSize(int maxSize)
   {
      if (maxSize <= 0)
         throw new IllegalArgumentException("The maximum size must be > 0");

      this.maxSize = maxSize;
      trimToMaxSize();
   }

   public boolean isCaseSensitive()
   {
      return caseSensitive;
   }

   /**
    * Sets a value indicating whether this AutoSource is case sensitive or not.
    * 
    * @param caseSensitive
    *           true for case sensitive matching
    */
   public synchronized void setCaseSensitive(boolean caseSensitive)
   {
      this.caseSensitive = caseSensitive;
   }

   /**
    * Gets the context in which this source is registered.
    * 
    * @return the context in which this source is registered.
    */
   public String getContext()
   {
      return context;
   }

   /**
    * Sets the name of the context in which this source is registered.
    * 
    * @param context
    *           the name of the context
    */
   protected synchronized void setContext(String context)
   {
      if (context == null || context.length() == 0)
         throw new IllegalArgumentException("Cannot set null or empty context");

      // Refused because "/" would split the preferences node path.
      if (context.contains("/"))
         throw new IllegalArgumentException("Context cannot contain forward slashes");

      this.context = context;
   }

   /**
    * Returns an array which contains all values known to this source.
    * 
    * @return An array of Strings.
    */
   public synchronized String[] getValues()
   {
      return values.toArray(new String[values.size()]);
   }

   @Override
   public String toString()
   {
      return values.toString();
   }

   /**
    * Trims the values contained in this source to the maximum size. This method
    * is called if sub-classes add additional values to ensure they are within
    * the bounds specified by the maximum allowed capacity of this source's
    * history.
    */
   protected void trimToMaxSize()
   {
      while (values.size() > maxSize)
         values.removeLast();
   }

   @Override
   public void saveState(Preferences root) throws BackingStoreException
   {
      // Node is cleared first so that values trimmed since the last save are not left behind.
      Preferences node = root.node(context);
      node.clear();

      int counter = 0;
      for(String value : values)
         node.put("value" + ((counter++)), value);
   }

   @Override
   public void loadState(Preferences root) throws BackingStoreException
   {
      Preferences sources = root.node(context);
      String value;
      values.clear();

      // Order follows the numbering used by saveState, most recent first.
      int count = sources.keys().length;
      for(int i = 0; i < count; i++)
      {
         value = sources.get("value" + i, null);
         if (value != null && value.length() > 0)
            values.add(value);
      }

      trimToMaxSize();
   }
}
