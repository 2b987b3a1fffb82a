package org.jalnezo.ride.robject.table;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jalnezo.ride.environment.nodes.Column;
import org.jalnezo.ride.environment.nodes.RObject;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.RList;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Copies an R object into Java rows once at construction, and never writes back to R.
 */
public final class RResultSet implements ResultSet, Runnable {

    private final RObject rObject;
    private final List<List<TableValue>> resultArray;
    private final List<ResultColumn> resultColumns;
    private final ProgressHandle ph;
    private List meta;
    private RList result;
    private int rowCount;
    private final RequestProcessor RUN_THREAD_POOL;
    private final RequestProcessor.Task task;

    /**
     * Create a new instance of RResultSet
     * @param rObject the R data object instance
     */
    public RResultSet(RObject rObject) {

        resultArray= new ArrayList<List<TableValue>>();
        resultColumns= new ArrayList<ResultColumn>();

        // One thread per result set, so each load runs on its own single worker thread.
        RUN_THREAD_POOL = new RequestProcessor("R Data Processor", 1); //running everything in one background thread
        task = RUN_THREAD_POOL.create(this);

        ph = ProgressHandleFactory.createHandle("Loading "+rObject.getName()+" ...");
        
        this.rObject=rObject;
        result  = new RList();
        meta    = new ArrayList();
        rowCount=0;

        try {

            // The name and environment go into the R text as quoted string literals.
            REXP rexp = rObject.getEnvironment().getRConnection().eval("as.data.frame(get("+RObject.rQuote(rObject.getName())+","+RObject.rQuote(rObject.getEnvironment().getName())+"))");
            if(!rexp.isNull()) {
                result    = rexp.asList();
                // Row count is the length of the first column; a data frame keeps every column the
                // same length, so this holds for all.
                rowCount  = result.at(0).length();
                meta      = new ArrayList(result.names);
                // Columns must be known before the rows are filled, because loadResultArray walks
                // resultColumns.
                loadResultColumns();
                // Rows fill in on the background thread while getRowCount already reports the full
                // count; getValueAt waits for them.
                performTask();
            }


        } catch (RserveException ex) {
            // On failure the result stays empty with zero rows and zero columns.
            Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        } catch (REXPMismatchException ex) {
            Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        }


    }

    private void loadResultColumns() {

        if(meta!=null) {
            for(int i=0;i<meta.size();i++) {
                // Column i in the R result is assumed to match rObject.getColumn(i) in the same
                // order.
                ResultColumn column = new ResultColumn(rObject.getColumn(i).getColumnType(), meta.get(i).toString(), rObject.getColumn(i));
                resultColumns.add(column);
            }
        }

    }

    private void loadResultArray() {

        if(result!=null) {

            for(int i=0;i<rowCount;i++) {
                List<TableValue> tableValues = new ArrayList<TableValue>();

                for(int j=0;j<resultColumns.size();j++) {
                    try {
                        // Every cell is stored as its R string, and a missing value as NA; a column
                        // that cannot give strings gets an empty value in that column for the row.
                        tableValues.add(new TableValue(result.at(j).isNA()[i] ? "NA" : result.at(j).asStrings()[i],"",resultColumns.get(j).getColumn(),TableValue.NATIVE));
                    } catch (REXPMismatchException ex) {
                        tableValues.add(new TableValue("","",resultColumns.get(j).getColumn(),TableValue.NATIVE));
                        Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                    }
                }

                resultArray.add(tableValues);
            }

        }

    }

    @Override
    public void run() {

        if (Thread.interrupted()) {
             return;
        }

        loadResultArray();

    }

    /**
     * The progress handle finishes when the task ends, whether or not rows were loaded.
     */
    public void performTask() {
        // Loads R object in a different thread with progress indicator
        task.addTaskListener(new TaskListener() {
            @Override
            public void taskFinished(Task task) {
                ph.finish();
            }
        });

        ph.start();
        task.schedule(0);

    }


    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public int findColumn(String colName) {
        int i = 0, count = getColumnCount();
        for (;i < count; i++) {
            if (colName.equals(getColumnName(i))) {
                // Returns a 0-based index when found, and -1 when not found, as Swing's table
                // models do; for 3 columns, the first gives 0 and a miss gives -1.
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getColumnName(int col) {
        return resultColumns.get(col).getColumnName();
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getColumnCount() {
        return resultColumns.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The row count is known before the background thread has filled the rows, so a read
        // waits for it to finish; with no rows no load was started.
        if (rowCount > 0) {
            task.waitFinished();
        }
        return resultArray.get(row).get(col);
    }

    @Override
    public void addRow(Object[] values) {

    }

    @Override
    public void removeRow(int row) {

    }

    @Override
    public void insertRow(int row, Object[] values) {

    }

    @Override
    public void removeRows(int[] rows) {

    }

    @Override
    public void setValueAt(Object object, int row, int col) {
        // The value must be a TableValue, or the cast throws.
        resultArray.get(row).set(col, (TableValue) object);
    }

    @Override
    public Class getColumnClass(int column) {
        String cname = "java.lang.String";
        try {
            // Every column is reported as String.
            return Class.forName(cname);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        }

        return null;
    }

    private class ResultColumn {

        private final String columnType;
        private final String columnName;
        private final Column column;

        public ResultColumn(String columnType, String columnName, Column column) {
            this.columnType = columnType;
            this.columnName = columnName;
            this.column     = column;
        }

        public String getColumnType() {
            return columnType;
        }

        public String getColumnName() {
            return columnName;
        }

        public Column getColumn() {
            return column;
        }

    }

}
