/*
 * Adapts the shared MessageCenter message list into a table model. The list is wrapped in a
 * FilteredSortedListModel carrying a GridListFilter, whose clear-filter action MessagesWindow puts
 * on its toolbar. Each cell is read by taking the Message at that row of the wrapped list and
 * applying that column's extractor. When messages arrive through intervalAdded, the base class
 * handles the insert first and then each new message is flashed. The drill-down and entry hooks do
 * nothing.
 */
package com.peltalor.tools.messages;

import com.peltalor.swingext.filteredgrid.GridListFilter;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Message;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

public class MessageTableModel extends AbstractCompoundObjectTableModel {

    /**
     * The application bundle
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    MessageCenter messageCenter = MessageCenter.getInstance();
    /**
     * Array order fixes the model column indices: Time 0, Text 1, Type 2, Severity 3. getValueAt
     * indexes this array directly.
     */
    private final static MessageColumnInfo[] COLUMN_INFOS = new MessageColumnInfo[]{
            new MessageColumnInfo(bundle.getString("MessageColumnTime")) {
                @Override
                public Object getValue(Message message) {
                    return message.getCreatedAt();
                }
            },
            new MessageColumnInfo(bundle.getString("MessageColumnText")) {
                @Override
                public Object getValue(Message message) {
                    return message.getText();
                }
            },
            new MessageColumnInfo(bundle.getString("MessageColumnType")) {
                @Override
                public Object getValue(Message message) {
                    return message.getSubtype();
                }
            },
            new MessageColumnInfo(bundle.getString("MessageColumnSeverity")) {
                @Override
                public Object getValue(Message message) {
                    return message.getSeverity();
                }
            },
    };
    /**
     * Must match the Text entry's position in COLUMN_INFOS, since MessageColorRule compares model
     * columns against it.
     */
    public static final int TEXT_COLUMN_INDEX = 1;

    public MessageTableModel() {

        // The MessageCenter list is wrapped so that filtering and sorting apply through the
        // wrapper that getListModel returns.
        super(new FilteredSortedListModel(MessageCenter.getInstance().getMessages()), COLUMN_INFOS, false);
        FilteredSortedListModel model = (FilteredSortedListModel) getListModel();

        // alwaysExclude returns false, so no message is excluded up front by this filter.
        model.setFilter(new GridListFilter<Message>(model, "filter") {

            @Override
            protected boolean alwaysExclude(Message message) {
                return false;
            }

            @Override
            protected Icon getClearFilterInactiveIcon() {
                return MessagesWindow.FILTER_INACTIVE;
            }

            @Override
            protected Icon getClearFilterIcon() {
                return MessagesWindow.FILTER_OFF;
            }
        });

        startFlash(500, 1);
    }

    @Override
    protected int getDrillDownSpan() {
        return 0;
    }

    @Override
    protected void onObjectAdded(Object object) {
    }

    @Override
    protected void onEntryAdded(AbstractCompoundObjectTableModel.TableRowEntry tableRowEntry) {
    }

    @Override
    protected void onEntryRemoved(AbstractCompoundObjectTableModel.TableRowEntry tableRowEntry) {
    }

    @Override
    protected void onObjectRemoved(Object object) {
    }

    @Override
    protected int drillDown(int i) {
        return 0;
    }

    @Override
    public String getStateKey(Object o) {
        return null;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column < 0 || column >= COLUMN_INFOS.length || row < 0 || row >= messageCenter.getMessages().getSize()) {
            System.out.println("column = " + column);
            return null;
        }
        return COLUMN_INFOS[column].getValue(getMessageAt(row));
    }

    /**
     * Reads from the wrapped list model, so i is a position in that model, not in MessageCenter's
     * list.
     */
    Message getMessageAt(int i) {
        return (Message) getListModel().getElementAt(i);
    }

    /**
     * Pairs a column header name with a function from a Message to that column's cell value.
     */
    private static abstract class MessageColumnInfo extends ColumnInfo {
        public MessageColumnInfo(String name) {
            super(name);
        }

        public abstract Object getValue(Message message);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        super.intervalAdded(e);

        ListModel source = (ListModel) e.getSource();
        int index0 = e.getIndex0();
        int index1 = e.getIndex1();
        for (int i = index0; i <= index1; i++) {
            flashRow(source.getElementAt(i));
        }
    }
}
