/*
 * Holds what is known about one column of an R object: name, type, label, index, formats, size and
 * the owning object. The type selects the icon shown for the column, and getColumnInfos flattens
 * environment, object and column names into an Info record, whose getters the column node's
 * property sheet reads by reflection.
 */
package org.jalnezo.ride.environment.nodes;

public class Column {

    private final String columnName;
    private final String columnType;
    /**
     * Owning object; getRObjectType, getEnvironment and getColumnInfos go through it, so those
     * calls need it non-null.
     */
    private final RObject rObject;
    private final String columnLabel;
    private final int columnIndex;
    private final String format;
    private final String informat;
    private final int columnSize;

    /**
     * Stores the arguments as given without checks; rObject and columnType are dereferenced later,
     * so neither should be null.
     */
    public Column(RObject rObject, String columnName, String columnType, String columnLabel, int columnIndex, String format, String informat, int columnSize) {
        this.columnName        = columnName;
        this.rObject           = rObject;
        this.columnType        = columnType;
        this.columnLabel       = columnLabel;
        this.columnIndex       = columnIndex;
        this.format            = format;
        this.informat          = informat;
        this.columnSize        = columnSize;
    }

    public RObject getRObject() {
        return rObject;
    }
    
    public String getRObjectType() {
        return rObject.getType();
    }

    public REnvironment getEnvironment() {
        return rObject.getEnvironment();
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Each test runs and none returns, so the last match would win, but the types are distinct so
     * at most one matches. Case is ignored, so numeric and NUMERIC both give columnNumeric.gif; an
     * unrecognized type keeps columnDefault.gif. The column type must not be null.
     */
    public String getIconResource() {
        String loc = "org/jalnezo/ride/environment/resource/columnDefault.gif";
        if (this.getColumnType().equalsIgnoreCase("CHARACTER")) {
            loc = "org/jalnezo/ride/environment/resource/columnCharacter.gif";
        }
        if (this.getColumnType().equalsIgnoreCase("NUMERIC")) {
            loc = "org/jalnezo/ride/environment/resource/columnNumeric.gif";
        }
        if (this.getColumnType().equalsIgnoreCase("INTEGER")) {
            loc = "org/jalnezo/ride/environment/resource/columnInteger.gif";
        }
        if (this.getColumnType().equalsIgnoreCase("MATRIX")) {
            loc = "org/jalnezo/ride/environment/resource/columnMatrix.gif";
        }
        if (this.getColumnType().equalsIgnoreCase("ORDERED")) {
            loc = "org/jalnezo/ride/environment/resource/columnOrdered.gif";
        }
        if (this.getColumnType().equalsIgnoreCase("FACTOR")) {
            loc = "org/jalnezo/ride/environment/resource/columnFactor.gif";
        }
        if (this.getColumnType().equalsIgnoreCase("TS")) {
            loc = "org/jalnezo/ride/environment/resource/columnTS.gif";
        }
        // The logical, name, call and null types use the attribute .png icons instead of the
        // column .gif ones.
        if (this.getColumnType().equalsIgnoreCase("LOGICAL")) {
            loc = "org/jalnezo/ride/environment/resource/attributeLogical.png";
        }
        if (this.getColumnType().equalsIgnoreCase("NAME")) {
            loc = "org/jalnezo/ride/environment/resource/attributeName.png";
        }
        if (this.getColumnType().equalsIgnoreCase("CALL")) {
            loc = "org/jalnezo/ride/environment/resource/attributeCall.png";
        }
        if (this.getColumnType().equalsIgnoreCase("NULL")) {
            loc = "org/jalnezo/ride/environment/resource/attributeNull.png";
        }
        return loc;
    }
    
    /**
     * Each call builds a new Info from the current names, with the order sequence always 0.
     */
    public Info getColumnInfos() {
        return new Info(this.getEnvironment().getName(), this.getRObject().getName(), 
                this.getRObject().getType(), this.getColumnName(), this.getColumnType(), 0d);
    }

    public String getColumnType() {
        return columnType;
    }

    public String getColumnLabel() {
        return columnLabel;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public String getFormat() {
        return format;
    }

    public String getInformat() {
        return informat;
    }

    public int getColumnSize() {
        return columnSize;
    }
    
    /**
     * Inner, non-static class, so each instance is tied to an enclosing Column, though its values
     * come only from the constructor arguments.
     */
    public class Info {

        private final String environment;
        private final String rObject;
        private final String rObjectType;
        private final String columnName;
        private final String columnType;
        private final double OrderSequence;

        public Info(String environment, String rObject, String rObjectType, String columnName, String columnType, double OrderSequence) {
            this.environment = environment;
            this.rObject = rObject;
            this.rObjectType = rObjectType;
            this.columnName = columnName;
            this.columnType = columnType;
            this.OrderSequence = OrderSequence;
        }

        /**
         * These getter names are referenced as strings by ColumnNode's property sheet, so renaming
         * one breaks that sheet.
         */
        public String getEnvironment() {
            return environment;
        }

        public String getRObject() {
            return rObject;
        }

        public String getRObjectType() {
            return rObjectType;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getColumnType() {
            return columnType;
        }
        
        public double getOrderSequence() {
            return OrderSequence;
        }
    }
}
