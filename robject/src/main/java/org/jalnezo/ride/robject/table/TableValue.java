/*
 * Holds one cell as a native object, a formatted object and its Column. The type field decides
 * both the HTML that toString renders and the text that compare orders by. An instance also serves
 * as a column Comparator, and then its own type, not that of the values, picks native or formatted
 * ordering through a default-locale Collator.
 */
package org.jalnezo.ride.robject.table;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jalnezo.ride.environment.nodes.Column;

/**
 * Wrapper class handle native and formatted objects
 */
public class TableValue implements Comparator<TableValue>, Serializable {


    private final Object nativeObject;
    private Object formattedObject;
    private final Column column;

    private int type;

    /**
     * toString and compare branch on these. Any other value renders the native text but sorts by
     * the formatted text.
     */
    public static int NATIVE = 1;
    public static int FORMATTED = 2;
    public static int NATIVEFORMATTED = 3;

    private final Collator collator=Collator.getInstance();

    public TableValue() {
        this(null,null,null,NATIVE);
    }

    public TableValue(Column column) {
        this(null,null,column,NATIVE);
    }

    public TableValue(Object nObject, Object fObject, Column column) {
        this(nObject,fObject,column,NATIVE);
    }

    public TableValue(Object nObject, Object fObject, Column column, int type) {
        this.nativeObject    = nObject;
        this.formattedObject = fObject;
        this.column          = column;
        this.type=type;
        }

    /**
     * A null value becomes "", so display and Collator comparison never see null.
     */
    public Object getNativeValue() {
        if(nativeObject==null)
            return "";
        else {
            return nativeObject.toString();
        }
    }

    public Object getFormattedValue() {
        if(formattedObject!=null) {
            // An empty formatted value is replaced by executeSASFormat's result, which is "" here.
            if(formattedObject.toString().isEmpty())
                formattedObject = executeSASFormat();

            return formattedObject.toString();
        } else {
            return "";
        }

    }

    public Column getColumn() {
        return column;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type=type;
    }

    /**
     * Force to String (Used for sorting and display)
     * @return the TableValue String representation
     */
    @Override
    public String toString() {

        if (type==NATIVE) {
            return toNativeString();
        } else if (type==FORMATTED) {
            return toFormattedString();
        } else if (type==NATIVEFORMATTED) {
            return toNativeFormattedString();
        } else {
            return toNativeString();
        }

    }

    /**
     * Performs type specific comparisons
     */
    @Override
    public int compare(TableValue a, TableValue b) {

        if(type==NATIVE ||  type==NATIVEFORMATTED) {

            return compareNative(a,b);

        } else {

            if(type==FORMATTED) {
                return compareFormatted(a,b);
            } else {
                return compareFormatted(a,b);
            }

        }

    }

    private int compareNative(TableValue a, TableValue b) {
        return collator.compare(a.getNativeValue(),b.getNativeValue());
    }

    private int compareFormatted(TableValue a, TableValue b) {
        return collator.compare(a.getFormattedValue(),b.getFormattedValue());
    }

    /**
     * The text is trimmed and HTML-escaped; a blank value yields only "<HTML>".
     */
    private String toNativeString() {

        String objNative = getNativeValue().toString();
        String ret = "<HTML>";
        if(!objNative.trim().isEmpty()) {
            ret += "<FONT COLOR = BLACK>"+StringEscapeUtils.escapeHtml3(objNative.trim())+"</FONT>";
        }

        return ret;

    }

    private String toFormattedString() {

        String objFormatted = getFormattedValue().toString();
        String ret = "<HTML>";
        if(!objFormatted.trim().isEmpty()) {
            ret += "<FONT COLOR = BLUE>"+StringEscapeUtils.escapeHtml3(objFormatted.trim())+"</FONT>";
        }

        return ret;

    }

    /**
     * The green separator appears only when both parts are non-blank. For example, native "5" and
     * formatted "five" give black 5, a green " - ", then blue five.
     */
    private String toNativeFormattedString() {

        String objNative = getNativeValue().toString();
        String objFormatted = getFormattedValue().toString();
        String ret = "<HTML>";
        if(!objNative.trim().isEmpty()) {
            ret += "<FONT COLOR = BLACK>"+StringEscapeUtils.escapeHtml3(objNative.trim())+"</FONT>";
        }

        if(!objFormatted.trim().isEmpty()) {
            if(!objNative.trim().isEmpty()) {
                ret +="<FONT COLOR = GREEN> - </FONT>";
            }
            ret += "<FONT COLOR = BLUE>"+StringEscapeUtils.escapeHtml3(objFormatted.trim())+"</FONT>";
        }

        return ret;

    }

    public Object getNativeObject() {
        return nativeObject;
    }

    public Object getFormattedObject() {
        return formattedObject;
    }

    private String executeSASFormat() {
        return "";
    }

}
