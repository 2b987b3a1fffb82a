/*
 * Sets up each JXTable column from the RObject's Column at the same model index. The header title
 * becomes an HTML cell holding the column's icon, a sort arrow with its sort position, the escaped
 * label and the name. Cells render as labels, sorting uses a TableValue comparator tied to the
 * column, and the tooltip repeats the header and adds format, informat, type, size and index rows
 * when they hold a value.
 */
package org.jalnezo.ride.robject.table;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jalnezo.ride.environment.nodes.Column;
import org.jalnezo.ride.environment.nodes.RObject;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.LabelProvider;
import org.jdesktop.swingx.table.ColumnFactory;
import org.jdesktop.swingx.table.TableColumnExt;

public class TableColumnFactory extends ColumnFactory {

    private final RObject rObject;

    public TableColumnFactory(RObject rObject) {
        this.rObject=rObject;
    }

    @Override
    public void configureTableColumn(javax.swing.table.TableModel model, TableColumnExt columnExt) {

        super.configureTableColumn(model, columnExt);

        // The model index doubles as the RObject column index, so model column i must describe
        // rObject column i.
        Column column = rObject.getColumn(columnExt.getModelIndex());

        Column.Info info = column.getColumnInfos();
        // A missing Info or order sequence leaves sortedby at 0, which means unsorted: no number
        // and a blank arrow.
        Double sortvar = null;
        double sortedby=0;
        if(info!=null) {
            sortvar  = info.getOrderSequence();
            if(sortvar!=null)
                sortedby=sortvar;
        }

        if(sortvar==null)
            sortedby=0;

        String sortNum="";
        // The position is the absolute order sequence as a double string, so -2.0 shows "2.0"
        // beside the descending arrow.
        if(sortedby!=0)
            sortNum = ""+Math.abs(sortedby);

        // Update header if sorted (ascending or descending)
        String sortIcon = this.getClass().getClassLoader().getResource("org/jalnezo/ride/robject/resource/blankArrow.png").toString();
        // The sign picks the arrow: positive gives ascending, negative gives descending, and zero
        // keeps the blank arrow.
        if(sortedby>0)
            sortIcon = this.getClass().getClassLoader().getResource("org/jalnezo/ride/robject/resource/ascendingArrow.png").toString();
        if(sortedby<0)
            sortIcon = this.getClass().getClassLoader().getResource("org/jalnezo/ride/robject/resource/descendingArrow.png").toString();

        // Icon resources are turned into URL strings for IMG SRC. Only the label goes through
        // escapeHtml3; the name is inserted as it is.
        String title = "<HTML><TABLE><TR><TD><IMG SRC=\""+column.getClass().getClassLoader().getResource(column.getIconResource()).toString()+"\"><IMG SRC=\""+sortIcon+"\"><SUP>"+sortNum+"</SUP></TD>"
        + "<TD><CENTER>"+StringEscapeUtils.escapeHtml3(column.getColumnLabel())+"<BR><FONT COLOR='BLUE'><B>"+column.getColumnName()+"</B></FONT></CENTER></TD></TR></TABLE></HTML>";

        columnExt.setTitle(title);

        // Render cells as labels
        columnExt.setCellRenderer(new DefaultTableRenderer(new LabelProvider()));

        // Uses TableValue comparator
        columnExt.setComparator(new TableValue(column));

        // Shared tooltip Format
        String tooltip = "<HTML><TABLE><TR><TD><IMG SRC=\""+column.getClass().getClassLoader().getResource(column.getIconResource()).toString()+"\"><IMG SRC=\""+sortIcon+"\"><SUP>"+sortNum+"</SUP></TD>"
        + "<TD><CENTER>"+StringEscapeUtils.escapeHtml3(column.getColumnLabel())+"<BR><FONT COLOR='BLUE'><B>"+column.getColumnName()+"</B></FONT></CENTER></TD></TR></TABLE><HR>";

        // Each detail row appears only when it holds a value, meaning a non-empty string or a
        // non-zero number, so a column with index 0 shows no Index row.
        if(!column.getFormat().isEmpty())
            tooltip += "<TABLE><TR><TD><B>Format</B>: </TD><TD>"+column.getFormat()+"</TD></TR>";
        if(!column.getInformat().isEmpty())
            tooltip += "<TR><TD><B>Informat</B>: </TD><TD>"+column.getInformat()+"</TD></TR>";
        if(!column.getColumnType().isEmpty())
            tooltip += "<TR><TD><B>Type</B>: </TD><TD>"+column.getColumnType()+"</TD></TR>";
        if(column.getColumnSize()!=0)
            tooltip += "<TR><TD><B>Size</B>: </TD><TD>"+column.getColumnSize()+"</TD></TR>";
        if(column.getColumnIndex()!=0)
            tooltip += "<TR><TD><B>Index</B>: </TD><TD>"+column.getColumnIndex()+"</TD></TR>";

        tooltip += "</TABLE></HTML>";
        columnExt.setToolTipText(tooltip);

    }

}
