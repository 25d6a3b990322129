/*
 * Holds the editable settings of protection orders: three numbered protection targets, each a tick
 * and volume pair, plus the number of profit targets, the loss limit, the stop type and the
 * frequency. Each setter fires a property change, named by a *_PROPERTY constant or by the
 * target's own name, only when the value actually changes. saveState and loadState persist these
 * fields to Preferences, and loadState assigns them directly without firing any change events.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.PropertyNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Holds values for the protection orders.
 */
public class ProtectionAttributes extends PropertyNotifier implements PreferencesStateful {

    /**
     * One protection target; its name serves as its property-change name and as the prefix of its
     * preference keys, while tick and volume stay mutable.
     */
    static class ProtectionAttributeItem {
        private String name;
        private int tick;
        private int volume;
        
       public ProtectionAttributeItem(String name, int tick, int volume) {
           this.name = name;
           this.tick = tick;
           this.volume = volume;
       }

        
        public String getName() {
            return name;
        }

        public int getTick() {
            return tick;
        }

        public void setTick(int tick) {
            this.tick = tick; 
        }

        public int getVolume() {
            return volume;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }
        
        /**
         * Returns a new two-element array, tick first and volume second, so changing the array
         * does not change the item.
         */
        public int[] getProtectionTarget() {
            return new int[]{ tick, volume};
        }

        @Override
        public boolean equals(Object b) {
            // Two items are equal when tick and volume match; the name is not compared, so
            // protection1 and protection2 holding the same values are equal.
            if(!(b instanceof ProtectionAttributeItem)) {
                return false;
            }
            if(b == this) {
                return true;
            }
            ProtectionAttributeItem item = (ProtectionAttributeItem)b;
            return item.getTick() == this.getTick() && item.getVolume() == this.getVolume();   
        }
    }
    /**
     * Exactly three targets exist, named protection1 to protection3, each starting at tick 1 and
     * volume 1; the instance initialiser fills the list when the field is assigned.
     */
    private List<ProtectionAttributeItem> protectionItems = new ArrayList<ProtectionAttributeItem>() {
        {
            add(new ProtectionAttributeItem("protection1", 1, 1));
            add(new ProtectionAttributeItem("protection2", 1, 1));
            add(new ProtectionAttributeItem("protection3", 1, 1));
        }
    } ;
    
    
    public static final String NUMB_OF_PROFIT_TARGETS_PROPERTY = "numbOfProfitTargets";
    private int numbOfProfitTargets = 0;

    public static final String LOSS_LIMIT_PROPERTY = "lossLimit";
    private int lossLimit = 1;
    
    public static final String STOP_TYPE_PROPERTY = "stopType";
    private ProtectionOrderSpecification.StopType stopType = ProtectionOrderSpecification.StopType.STOP;

    public static final String FREQ_PROPERTY = "frequency";
    private int frequency = 1;

    

    /**
     * Targets are numbered from 1: i maps to list position i - 1, so 1 to 3 are valid, and 0 or 4
     * throws IndexOutOfBoundsException.
     */
    public String getProtectionName(int i) {
        return protectionItems.get(i - 1).name; 
    }
    
    public ProtectionAttributeItem getProtectionItem(int i) {
        return protectionItems.get(i - 1); 
    }
    
    public int[] getProtectionTarget(int i) {
        return protectionItems.get(i - 1).getProtectionTarget();
    }
    
    public void setProtectionTarget(int i, int[] target) {
        ProtectionAttributeItem item = getProtectionItem(i);
        // target[0] is the tick and target[1] the volume, so the array needs at least two
        // elements.
        boolean equals = item.getTick() == target[0] && item.getVolume() == target[1];

        if (!equals) {
            // The old pair is captured before the item is mutated, so the event carries separate
            // old and new arrays, for example protection2 going from [1, 1] to [3, 2].
            int[] old = item.getProtectionTarget();
            item.setTick(target[0]);
            item.setVolume(target[1]);
            firePropertyChange(item.getName(), old, item.getProtectionTarget());
        }
    }
    
    public int getLossLimit() {
        return lossLimit;
    }

    public void setLossLimit(int lossLimit) {
        if (lossLimit != this.lossLimit) {
            int old = this.lossLimit;
            this.lossLimit = lossLimit;
            firePropertyChange(LOSS_LIMIT_PROPERTY, old, lossLimit);
        }
    }

    public ProtectionOrderSpecification.StopType getStopType() {
        return stopType;
    }

    public void setStopType(ProtectionOrderSpecification.StopType stopType) {
        if (this.stopType != stopType) {
            ProtectionOrderSpecification.StopType old = this.stopType;
            this.stopType = stopType;
            firePropertyChange(STOP_TYPE_PROPERTY, old, this.stopType);
        }
    }

    public boolean isTrailing() {
        // Only TRAILING_STOP counts as trailing; every other stop type returns false.
        return stopType == ProtectionOrderSpecification.StopType.TRAILING_STOP;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        if (this.frequency != frequency) {
            int old = this.frequency;
            this.frequency = frequency;
            firePropertyChange(FREQ_PROPERTY, old, frequency);
        }
    }


    public int getNumbOfProfitTargets() {
        return numbOfProfitTargets;
    }

    public void setNumbOfProfitTargets(int numbOfProfitTargets) {
        if (this.numbOfProfitTargets != numbOfProfitTargets) {
            int old = this.numbOfProfitTargets;
            this.numbOfProfitTargets = numbOfProfitTargets;
            firePropertyChange(NUMB_OF_PROFIT_TARGETS_PROPERTY, old, numbOfProfitTargets);
        }
    }

    @Override
    public void saveState(Preferences def) {
        def.putInt(NUMB_OF_PROFIT_TARGETS_PROPERTY, numbOfProfitTargets);
        def.putInt(FREQ_PROPERTY, frequency);
        // Each target's tick is stored under its name and its volume under its name plus vol, for
        // example protection1 and protection1vol.
        def.putInt(getProtectionName(1), getProtectionItem(1).getTick());
        def.putInt(getProtectionName(1) + "vol", getProtectionItem(1).getVolume());
        def.putInt(getProtectionName(2), getProtectionItem(2).getTick());
        def.putInt(getProtectionName(2) + "vol", getProtectionItem(2).getVolume());
        def.putInt(getProtectionName(3), getProtectionItem(3).getTick());
        def.putInt(getProtectionName(3) + "vol", getProtectionItem(3).getVolume());
        // The stop type is stored as its enum ordinal, so the saved number depends on the
        // declaration order of the constants.
        def.putInt(STOP_TYPE_PROPERTY, stopType.ordinal());
        def.putInt(LOSS_LIMIT_PROPERTY, lossLimit);
    }


    @Override
    public void loadState(Preferences def) throws BackingStoreException {
        this.numbOfProfitTargets = def.getInt(NUMB_OF_PROFIT_TARGETS_PROPERTY, 0);
        this.frequency = def.getInt(FREQ_PROPERTY, 1);
        // Target 1 falls back to a fixed 1 when a key is missing, while targets 2 and 3 fall back
        // to their current values.
        getProtectionItem(1).setTick(def.getInt(getProtectionName(1), 1));
        getProtectionItem(1).setVolume(def.getInt(getProtectionName(1) + "vol", 1));
        getProtectionItem(2).setTick(def.getInt(getProtectionName(2), getProtectionItem(2).getTick()));
        getProtectionItem(2).setVolume(def.getInt(getProtectionName(2) + "vol", getProtectionItem(2).getVolume()));
        getProtectionItem(3).setTick(def.getInt(getProtectionName(3), getProtectionItem(3).getTick()));
        getProtectionItem(3).setVolume(def.getInt(getProtectionName(3) + "vol", getProtectionItem(3).getVolume()));
        // A missing key yields the current ordinal, which changes nothing; an ordinal outside the
        // enum's range, such as -1, also leaves the current stop type in place.
        int stopTypeOrdinal = def.getInt(STOP_TYPE_PROPERTY, stopType.ordinal());
        ProtectionOrderSpecification.StopType[] stopTypes = ProtectionOrderSpecification.StopType.values();
        if (stopTypeOrdinal >= 0 && stopTypeOrdinal < stopTypes.length) {
            this.stopType = stopTypes[stopTypeOrdinal];
        }
        this.lossLimit = def.getInt(LOSS_LIMIT_PROPERTY, lossLimit);
    }
}
