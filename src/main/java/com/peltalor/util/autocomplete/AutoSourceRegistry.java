package com.peltalor.util.autocomplete;

import com.peltalor.util.PreferencesStateful;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * This class keeps the AutoSource instances, one per context.
 * 
 */
public class AutoSourceRegistry implements PreferencesStateful
{
   /**
    * Path within the root to where the cached lookup values are stored.
    */
   public static final String       NODE_NAME = "autosource";

   /**
    * Instance of this class that represents the only state that can be created.
    */
   private static AutoSourceRegistry instance = new AutoSourceRegistry();

   /**
    * List of source objects that are registered in the system.
    */
   private List<AutoSource> sources;

   /**
    * Constructs a new instance of this class. The constructor is private
    * because this class is a singleton and only one instance may be created.
    */
   private AutoSourceRegistry()
   {
      // One source per context. getSource creates missing ones on demand.
      sources = new ArrayList<AutoSource>();
   }

   /**
    * Gets the only instance of this class.
    * 
    * @return {@link #instance}
    */
   public static AutoSourceRegistry getInstance()
   {
      return instance;
   }

   /**
    * Gets the lookup source instance for the specified context.
    * 
    * @param context
    *           the identifier that represents the name of the source.
    * @return an AutoSource instance.
    */
   public synchronized AutoSource getSource(String context)
   {
      // Null or empty context falls back to the default context, because AutoSource rejects both.
      if (context == null || context.length() == 0)
         context = AutoSource.DEFAULT_CONTEXT;

      for (AutoSource source : sources)
         if (context.equals(source.getContext()))
            return source;

      return createSource(context);
   }

   /**
    * Creates a new lookup source instance and adds it to the collection of
    * maintained objects.
    * 
    * @param context
    *           the name of the source that represents this object.
    * @return a newly created AutoSource object.
    */
   private synchronized AutoSource createSource(String context)
   {
      AutoSource source = new AutoSource(context);
      sources.add(source);
      return source;
   }

   @Override
   public void saveState(Preferences root) throws BackingStoreException
   {
      Preferences node = root.node(NODE_NAME);
      for (AutoSource source : sources)
         source.saveState(node);
   }

   @Override
   public void loadState(Preferences root) throws BackingStoreException
   {
      Preferences node = root.node(NODE_NAME);

      // Each stored context is added without checking for one of the same name, so sources created
      // earlier with that context end up duplicated.
      for (String rootChild : node.childrenNames())
      {
         AutoSource source = new AutoSource(rootChild);
         source.loadState(node);

         this.sources.add(source);
      }
   }
}
