// Stand-in for the platform's convert event that adds custom conditions on the source rows.
package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeBuildRowConditionEventArgs {

    private final List<SelectedRow> selectedRows;

    private final List<QFilter> custQFilters = new ArrayList<>();

    private String custFilterDesc;

    private String custFilterExpression;

    public BeforeBuildRowConditionEventArgs(List<SelectedRow> selectedRows) {
        this.selectedRows = selectedRows;
    }

    public List<SelectedRow> getSelectedRows() {
        return selectedRows;
    }

    public List<QFilter> getCustQFilters() {
        return custQFilters;
    }

    public String getCustFilterDesc() {
        return custFilterDesc;
    }

    public void setCustFilterDesc(String custFilterDesc) {
        this.custFilterDesc = custFilterDesc;
    }

    public String getCustFilterExpression() {
        return custFilterExpression;
    }

    public void setCustFilterExpression(String custFilterExpression) {
        this.custFilterExpression = custFilterExpression;
    }
}
