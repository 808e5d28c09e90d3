/*
 * JFreeChart XYZ dataset backed by an ordered list of ExtXYZSeries; the series index and item
 * index map straight onto the list and onto each series' x-sorted items. Each added series
 * registers this collection as its change listener, so edits to a series surface as dataset change
 * events.
 */
package charisma.web.report.chart.ext;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.general.AbstractDataset;
import org.jfree.data.general.Series;
import org.jfree.data.xy.AbstractXYZDataset;

public class ExtXYZSeriesCollection extends AbstractXYZDataset {
    private List seriesList = new ArrayList();

    public ExtXYZSeriesCollection() {
        super();
    }

    public ExtXYZSeriesCollection(ExtXYZSeries series) {
        super();
        // A null series is skipped silently here, while addSeries throws; no dataset event is
        // fired during construction.
        if (series != null) {
            seriesList.add(series);
            series.addChangeListener(this);
        }
    }

    public ExtXYZSeries getSeries(int index) {
        if ((index < 0) || (index >= getSeriesCount())) {
            throw new IllegalArgumentException("XYZSeriesCollection.getSeries(...): index outside valid range.");
        }
        return (ExtXYZSeries) seriesList.get(index);
    }

    public void addSeries(ExtXYZSeries series) {

        // check arguments...
        if (series == null) {
            throw new IllegalArgumentException("XYZSeriesCollection.addSeries(...): cannot add null series.");
        }

        // add the series...
        seriesList.add(series);
        // Listening lets the series' fireSeriesChanged reach this dataset's own listeners.
        series.addChangeListener(this);

        // send a dataset change event to all registered listeners...
        fireDatasetChanged();

    }

    public int getItemCount(int arg0) {
        return this.getSeries(arg0).getItemCount();
    }

    public int getSeriesCount() {
        return seriesList.size();
    }

    public Comparable getSeriesKey(int arg0) {
        return this.getSeries(arg0).getKey();
    }

    /**
     * These getters index the list directly, without getSeries' range check, so a bad series index
     * raises the list's own exception.
     */
    public Number getX(int arg0, int arg1) {
        return ((ExtXYZSeries) seriesList.get(arg0)).getItem(arg1).getX();
    }

    public Number getY(int arg0, int arg1) {
        return ((ExtXYZSeries) seriesList.get(arg0)).getItem(arg1).getY();
    }

    public Number getZ(int arg0, int arg1) {
        return ((ExtXYZSeries) seriesList.get(arg0)).getItem(arg1).getZ();
    }

}
