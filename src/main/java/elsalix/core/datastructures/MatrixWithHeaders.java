/*
 * Stores a dense matrix of doubles addressed by row and column name. The constructor fixes the
 * names and maps each one to its array index. get, set and incrementCount translate names to
 * indices through those maps, and submatrixByColumnNames builds a fresh matrix and fills it
 * through the same calls.
 */
package elsalix.core.datastructures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A matrix of doubles whose rows and columns are named, in the order given.
 */
public class MatrixWithHeaders {

	private List<String> rowNames;
	private List<String> columnNames;
	/**
	 * With a duplicate name, the later position overwrites the earlier one here, so the earlier
	 * row or column can no longer be reached by name.
	 */
	private Map<String, Integer> rowIndex= new TreeMap<String, Integer>();
	private Map<String, Integer> columnIndex= new TreeMap<String, Integer>();
	private double[][] values;

	/**
	 * Every value starts at 0.
	 */
	public MatrixWithHeaders(List<String> rows, List<String> columns){
		// The names are copied, so later changes to the caller's lists cannot shift the indices.
		this.rowNames= new ArrayList<String>(rows);
		this.columnNames= new ArrayList<String>(columns);
		for(int i=0; i < rowNames.size(); i++){rowIndex.put(rowNames.get(i), i);}
		for(int j=0; j < columnNames.size(); j++){columnIndex.put(columnNames.get(j), j);}
		this.values= new double[rowNames.size()][columnNames.size()];
	}

	public List<String> getRowNames(){return rowNames;}

	public List<String> getColumnNames(){return columnNames;}

	public double get(String row, String column){
		// An unknown name gets null from the map, and unboxing it throws a NullPointerException.
		return values[rowIndex.get(row)][columnIndex.get(column)];
	}

	public void set(String row, String column, double value){
		values[rowIndex.get(row)][columnIndex.get(column)]= value;
	}

	public void incrementCount(String row, String column, double amount){
		set(row, column, get(row, column) + amount);
	}

	/**
	 * A new matrix with every row and only the given columns, values copied.
	 */
	public MatrixWithHeaders submatrixByColumnNames(Collection<String> columns){
		// The new matrix takes its columns in the iteration order of columns, and every name in
		// columns must already exist here.
		MatrixWithHeaders rtrn= new MatrixWithHeaders(rowNames, new ArrayList<String>(columns));
		for(String row: rowNames){
			for(String column: columns){
				rtrn.set(row, column, get(row, column));
			}
		}
		return rtrn;
	}

}
