/*
 * Presents several ListModels as one list, laid end to end in the order they were added. Each
 * child's events are fired again with their indices shifted by the combined size of the models
 * before it. The total is cached in cachedSize, reset on every child change and summed again on
 * the next getSize.
 */
package com.peltalor.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class CompositeListModel extends AbstractListModel implements ListDataListener {
    private final List<ListModel> models = new ArrayList<ListModel>();
    private int cachedSize = -1;


    public CompositeListModel(ListModel[] models) {
        this();

        for (ListModel model : models)
            addModel(model);
    }


    public CompositeListModel() {
    }

    public void addModel(ListModel listModel) {
        // A model already present, by equals, is skipped, so it never gets a second listener or a
        // duplicate range.
        if (!models.contains(listModel)) {
            listModel.addListDataListener(this);

            // Taken before the add, so it is the new model's first index; cachedSize is reset
            // after the add so getSize includes the new model. With 5 existing rows and a new
            // model of 3, rows 5 to 7 are announced.
            int startIdx = getSize();
            models.add(listModel);
            cachedSize = -1;

            if (listModel.getSize() > 0)
                fireIntervalAdded(this, startIdx, getSize() - 1);
        }
    }

    /**
     * Returns the length of the list.
     *
     * @return an integer equal to the length of the list
     */
    public int getSize() {
        if (cachedSize == -1) {
            cachedSize = 0;
            for (ListModel model : models)
                cachedSize += model.getSize();
        }

        return cachedSize;
    }

    /**
     * Returns the value at the specified index.
     *
     * @param idx an integer equal to the requested index within this model
     * @return the object located at the specified index
     */
    public Object getElementAt(int idx) {
        int offset = 0;
        // Subtracts each child's size in turn. With sizes 2, 0 and 3, index 3 passes the first
        // child (offset 2) and the empty second, then returns element 1 of the third; any index at
        // or past the total reaches the exception below.
        for (int i = 0; i < models.size(); i++) {
            int adjIdx = idx - offset;
            int size = models.get(i).getSize();
            if (size > 0 && adjIdx < size) {
                return models.get(i).getElementAt(adjIdx);
            }
            offset += size;

        }
        throw new ArrayIndexOutOfBoundsException("Invalid index - " + idx);
    }

// *************************
// * ListDataListener
// *************************

    public void contentsChanged(ListDataEvent evt) {
        int modelIndex = indexOfModel((ListModel) evt.getSource());
        if (modelIndex >= 0) {
            // Reset before firing so listeners that call getSize see the new total; events from
            // models not added here are ignored.
            cachedSize = -1;
            int offset = offsetOf(modelIndex);
            fireContentsChanged(this, offset + evt.getIndex0(), offset + evt.getIndex1());
        }
    }


    public void intervalAdded(ListDataEvent evt) {
        int modelIndex = indexOfModel((ListModel) evt.getSource());
        if (modelIndex >= 0) {
            cachedSize = -1;
            int offset = offsetOf(modelIndex);
            fireIntervalAdded(this, offset + evt.getIndex0(), offset + evt.getIndex1());
        }
    }

    public void intervalRemoved(ListDataEvent evt) {
        int modelIndex = indexOfModel((ListModel) evt.getSource());
        if (modelIndex >= 0) {
            cachedSize = -1;
            int offset = offsetOf(modelIndex);
            fireIntervalRemoved(this, offset + evt.getIndex0(), offset + evt.getIndex1());
        }
    }

    private int indexOfModel(ListModel modelToFind) {
        return models.indexOf(modelToFind);
    }

    private int offsetOf(int toIdx) {
        int offset = 0;
        for (int i = 0; i < toIdx; i++)
            offset += models.get(i).getSize();

        return offset;
    }


}
