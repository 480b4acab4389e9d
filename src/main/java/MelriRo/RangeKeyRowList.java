package MelriRo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Range key row list is used to store rows. When bounds are given, the list organizes
 * the cached rows in a hashed key index.
 */
public class RangeKeyRowList extends ArrayList<Row> {
	
	/**
	 * A index based on the hashing algorithm.
	 */
	class HashedKeyIndex extends Hashtable<RowBucket, RowBucket> implements RowIndex {
		
		/**
		 * The bucket chosen by the last seek; fetch reads from it.
		 */
		private RowBucket current;
		private BoundsMap boundaries;
		private List<JoinKey> list;
		private int rows = 0;
		private int[] rightKeys, leftKeys;
		private int[] rightKeyPos, leftKeyPos;
		
		/**
		 * Each stored bucket is both the hashtable key and the holder of the rows sharing that
		 * key. Right keys come from inserted rows and left keys from probe rows.
		 */
		public HashedKeyIndex(BoundsMap boundaries, ColumnInfo[] rightKeys, ColumnInfo[] leftKeys) throws Exception {
			// The JoinKey order is fixed once here. Left and right keys both walk this list, so
			// cell k always belongs to the same JoinKey.
			final List list = new ArrayList();
			for (JoinKey key:boundaries.keySet()) {
				list.add(key);
			}
			this.list = list;
			this.boundaries = boundaries;
			this.initKeys(rightKeys, leftKeys);
		}
		
		/**
		 * Initializes left/right keys
		 * @param rightKeys Right keys
		 * @param leftKeys Left keys
		 * @throws Exception
		 */
		private void initKeys(ColumnInfo[] rightKeys, ColumnInfo[] leftKeys) throws Exception {
			// These prototype rows hold typed empty cells. The type-code fields are still null
			// here, so the key builders skip conversion and expose the raw types and positions.
			final Row lefts = buildKeyRow(leftKeys);
			final Row rights = buildKeyRow(rightKeys);
			final RowBucket leftKey = buildLeftKey(lefts);
			final RowBucket rightKey = buildRightKey(rights);
			// A JoinKey whose first group or entry is empty contributes no left cell, and the
			// counts then differ. Both sides are indexed by the same k below.
			Assert.check(leftKey.size() == rightKey.size());
			int l = leftKey.size(); 
			this.rightKeys = new int[l];
			this.rightKeyPos = new int[l];
			this.leftKeys = new int[l];
			this.leftKeyPos = new int[l];
			for (int i = 0; i < l; i++) {
				final Cell lc = leftKey.getCell(i);
				this.leftKeys[i] = lc.getTypeCode();
				this.leftKeyPos[i] = lc.getPosition();
				final Cell rc = rightKey.getCell(i);
				this.rightKeys[i] = rc.getTypeCode();
				this.rightKeyPos[i] = rc.getPosition();
			}
		}
		
		/**
		 * Builds a key row
		 * @return Key row
		 */		
		private Row buildKeyRow(ColumnInfo[] keys) {
			final Row keyRow = new CellRow(0);		
			for (ColumnInfo k:keys) {
				keyRow.append(Cells.create(k.getSqlType(), boundaries.getContext()));
			}
			return keyRow;
		}
		
		/**
		 * Builds a left key
		 * @param row Incoming row
		 * @return Left key
		 */
		private RowBucket buildLeftKey(Row row) throws Exception {
			final KeyedRowBucket key = new KeyedRowBucket(0);
			final BoundsMap bnd = boundaries;
			int k = 0;
			for (JoinKey arg:list) {
				final BoundGroupList trs = bnd.get(arg);
				for (BoundGroup tr:trs) {
					// Only the first entry of the first group of each JoinKey is used; the two
					// breaks stop after it.
					for (BoundEntry kj:tr) {
						final BoundExpression bound = kj.getCondition().getBoundExpression();
						Assert.check((bound != null) && (bound.isConstant() || (bound.getColumnIndex() >= 0)), "Incorrect boundaries");
						Cell ck = bound.evaluate(row);
						// This is null only during initKeys. After that, left cells are converted
						// with the type and position recorded from the right prototype.
						if (rightKeys != null) {
							ck = Cells.convert(ck, rightKeys[k], rightKeyPos[k], bnd.getContext());
							k++;
						}
						key.addCell(ck);
						break;
					}
					break;
				}
			}
			return key;
		}
		
		/**
		 * Builds a right key for the given row. Right keys are used as 
		 * index keys.
		 * @param row Row to get the key from
		 * @return Right key
		 * @throws Exception
		 */
		private RowBucket buildRightKey(Row row) throws Exception {
			final KeyedRowBucket key = new KeyedRowBucket(0);
			final BoundsMap bnd = boundaries;
			int k = 0;
			for (JoinKey o:list) {
				final BoundExpression keyExpression = o.getKeyExpression();
				// A right key must be a column reference; constants are allowed only on the left.
				Assert.check((keyExpression != null) && (keyExpression.getColumnIndex() >= 0), "Incorrect keys");
				Cell ck = o.getKeyExpression().evaluate(row);
				if (leftKeys != null) {
					ck = Cells.convert(ck, leftKeys[k], leftKeyPos[k], bnd.getContext());
					k++;
				}
				key.addCell(ck);
			}
			return key;
		}		
		
		/**
		 * Adds a new row to the index. The used hashKey is based on
		 * the row key. If the current index already has this key, the 
		 * row is added to the current bucket.
		 * @param row Row to add.
		 * @exception Exception
		 */
		@Override
		public void insert(Row row) throws Exception {
			RowBucket bucket = buildRightKey(row);
			// The freshly built bucket is stored only for a new key. For a repeated key, the
			// stored bucket is used and the new one is dropped. Lookup relies on the equality of
			// the key cells.
			if (!containsKey(bucket)) {
				super.put(bucket, bucket);
			} else {
				bucket = get(bucket);
			}
			bucket.addRow(row);
			// This counts all rows, not distinct keys; size() gives distinct keys.
			rows++;
		}
		
		/**
		 * @see RowIndex
		 */
		@Override
		public void seek(Row row) throws Exception {
			// On an empty index, current is left as it was.
			if (rowCount() == 0) return;
			final RowBucket key = buildLeftKey(row);
			if (containsKey(key)) {
				current = get(key);
				// The rewind makes the first next() return the bucket's first row.
				current.rewind();
			} else {
				current = null;
			}
		}
		
		/**
		 * @see RowIndex 
		 */
		@Override
		public Row fetch() {
			if (current != null) {
				return current.next();
			} else {
				return null;
			}
		}
		
		/**
		 * @see RowIndex
		 */
		@Override
		public void reset() {
			final Iterator i = values().iterator();
			while (i.hasNext()) {
				RowBucket node = (RowBucket)i.next();
				node.clear();
			}
			clear();
			current = null;
			rows = 0;
		}
		
		/**
		 * @see RowIndex
		 */
		@Override
		public int rowCount() {
			return rows;
		}

		/**
		 * Builds a predicate according to the recognized bounds
		 * @param criteria Filter criteria to build join predicate for
		 * @return String to add to the query
		 * @throws Exception
		 */
		public String buildPredicate(FilterCriteria criteria) throws Exception {
			// A negative maxCount means no limit. More distinct keys than maxCount yields no
			// predicate (null).
			if ((criteria.getMaxCount() >= 0) && (size() > criteria.getMaxCount())) {
				return null;
			}
			final List keys = new ArrayList();
			final int[] nativeKeys = new int[list.size()];
			int j = 0;
			for (JoinKey kr:list) {
				final BoundGroupList bounds = boundaries.get(kr);
				// -1 marks a constant bound. Only column bounds become predicate columns, and they
				// carry their left type code.
				nativeKeys[j] = -1;
				for (BoundGroup subquery:bounds) {
					for (BoundEntry b:subquery) {
						final BoundExpression bound = b.getCondition().getBoundExpression();
						Assert.check((bound != null) && (bound.isConstant() || (bound.getColumnIndex() >= 0)), "Incorrect boundaries");
						if (!bound.isConstant()) {
							keys.add(bound.getExpression());
							nativeKeys[j] = leftKeys[j];
						}
						break;
					}
					break;
				}
				j++;
			}
			SqlExpression[] keyArgs = (SqlExpression[])keys.toArray(new SqlExpression[keys.size()]);
						
			/* Transform key cells to row expressions */
			final List rows = new ArrayList();
			final Collection cells = values();
			final Iterator i = cells.iterator();
			while (i.hasNext()) {
				final RowBucket ck = (RowBucket)i.next();
				final List curRow = new ArrayList();
				// Cells at constant positions are skipped, so each value tuple lines up with
				// keyArgs.
				for (int k = 0; k < ck.size(); k++) {
					if (nativeKeys[k] >= 0) {
						Cell value = ck.getCell(k);
						if (leftKeys != null) {
							value = Cells.convert(value, leftKeys[k], leftKeyPos[k], boundaries.getContext());
						}
						final String text = boundaries.getContext().getFormatter(false).format(value.getValue());
						final SqlLiteral cellValue = new SqlLiteral(new SqlValue(SqlValueType.STRING, text));
						// Here only TEXT keys get the function on the literal. In the loop below,
						// every column key expression is wrapped.
						curRow.add(
								(criteria.usesFunction() && (nativeKeys[k] == Cells.KeyType.TEXT.code())) ?
										criteria.applyFunction(cellValue) :
										cellValue
								);
					}
				}
				rows.add(curRow);
			}
			
			SqlExpressionList[] rowArgs = new SqlExpressionList[rows.size()];
			for (int k = 0; k < rows.size(); k++) {
				List row = (List)rows.get(k);
				SqlExpression[] args = new SqlExpression[row.size()];
				args = (SqlExpression[])row.toArray(args);
				rowArgs[k] = new SqlExpressionList(args);
			}

			if (criteria.usesFunction()) {
				final SqlArgumentList groupBy = new SqlArgumentList();
				// k walks all JoinKeys, while a advances only over column keys, matching the
				// compacted keyArgs.
				for (int k = 0, a = 0; k < nativeKeys.length; k++) {
					if (nativeKeys[k] >= 0) {
						groupBy.clear();
						groupBy.add(keyArgs[a]);
						keyArgs[a++] = new SqlFunctionCall(criteria.getFunctionName(), groupBy);
					}
				}
			}
			
			SqlComparison tmp;
			// One column key and one distinct value gives "key = value". Otherwise a tuple-IN over
			// all bucket tuples is used; with no buckets, the list is empty.
			if ((keyArgs.length != 1) || (rowArgs.length != 1)) {
				final SqlExpressionList eq = new SqlExpressionList(rowArgs);
				final SqlExpressionList  aeq = new SqlExpressionList(keyArgs);
				tmp = new SqlComparison(aeq, SqlOperator.IN, eq);
			} else {
				tmp = new SqlComparison(keyArgs[0], SqlOperator.EQUAL, rowArgs[0]);
			}			
			return "(" + SqlWriter.getInstance().write(tmp) + ")";
		}		
	}

	/**
	 * Bucket of rows sharing the same key cells.
	 */
	class KeyedRowBucket extends CellRow implements RowBucket {
		
		/**
		 * rewind sets this to -1 and next increments before reading. After a rewind, the rows come
		 * back in insertion order, then null.
		 */
		private int rowIndex;
		private List<Row> rows = new ArrayList();
		
		/**
		 * Constructor
		 */
		public KeyedRowBucket(int size) {
			super(size);
		}
		
		/**
		 * Initializes an index scroll: jumps to the bucket beginning
		 */
		@Override
		public void rewind() {
			rowIndex = -1;
		}
		
		/**
		 * @see RowBucket
		 */
		@Override
		public Row next() {
			rowIndex++;
			return((rowIndex >= rows.size()) ? null : rows.get(rowIndex));
		}
		
		/**
		 * @see RowBucket
		 */
		@Override
		public void addRow(Row row) {
			rows.add(row);
		}
		
		/**
		 * Adds a key cell to the bucket.
		 */
		public void addCell(Cell cell) {
			append(cell);
		}
		
		/**
		 * Computes hash key for the bucket
		 * @return Hash code.
		 */
		@Override
		public int hashCode() {
			// The rows list is a subclass field that CellRow cannot see, so added rows do not
			// change the hash of a stored key.
			return super.hashCode();
		}
	}
	
	private int readIndex = 0;
	private int batchSize = 1;
	private RowIndex index = null;

	/**
	 * Constructor
	 */
	public RangeKeyRowList(BoundsMap bounds, ColumnInfo[] rightKeys, ColumnInfo[] leftKeys) throws Exception {
		// Null or empty bounds mean plain list mode with no index.
		if ((bounds != null) && (bounds.size() > 0)) {
			index = new HashedKeyIndex(bounds, rightKeys, leftKeys);
		}
	}
	
	/**
	 * Builds a filter. The filter is then added to the join query.
	 * @return String predicate
	 * @throws Exception
	 */
	public String buildFilter(int maxCount, String nullVal, ConnectionConfig criteria) throws Exception {
		if (index != null) {
			return ((HashedKeyIndex)index).buildPredicate(new FilterCriteria(maxCount, nullVal, criteria));
		} else {
			return null;
		}
	}
	
	public void flushRow(Row row) throws Exception {
		if (index != null) {
			index.seek(row);
		}
		// Resets the plain-list scan; in indexed mode, seek picks the bucket instead.
		readIndex = 0;
	}
	
	public Row nextRow() {
		if (index != null) {
			return index.fetch();
		} else {
			// Each stored row is returned once per flushRow, then null.
			if ((readIndex + 1) > size()) {
				return null;
			} else {
				return get(readIndex++);
			}
		}
	}
	
	/**
	 * Returns true while the batch has room. A null row or a full batch returns false. With
	 * batchSize 3, the third row returns false.
	 */
	public boolean addRowCheckingBatch(Row row) throws Exception {
		if (row != null) {
			if (index != null) {
				index.insert(row);
				return index.rowCount() < batchSize;
			} else {
				add(row);
				return size() < batchSize;
			}
		} else {
			return false;
		}
	}
	
	public void setBatchSize(int size) {
		// Non-positive sizes are ignored. The default of 1 makes every add fill the batch.
		if (size > 0) {
			batchSize = size;
		}
	}
	
	public int count() {
		if (index != null) {
			return index.rowCount();
		} else {
			return size();
		}
	}
	
	/**
	 * @see java.util.ArrayList
	 */
	@Override
	public void clear() {
		// In indexed mode the rows live in the index buckets, not in this list, so both are
		// cleared.
		if (index != null) {
			index.reset();
		}
		super.clear();
	}
}
