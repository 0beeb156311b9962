/*
 * Pages the rows of a Room query for the paging library by wrapping its SQL in a COUNT(*) query
 * and a LIMIT/OFFSET query that reuse the original bound arguments. loadInitial counts rows, picks
 * a window and fetches it, while loadRange fetches later windows; both go through queryRange,
 * which hands each cursor to the subclass's convertRows. An observer on the given tables
 * invalidates the source whenever they change, after which the paging library needs a new source.
 */
package db.paging;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.paging.PositionalDataSource;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Room具体的PositionalDataSource，实现了DataSource的数据更新机制
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class RoomPositionalDataSource<T> extends PositionalDataSource<T> {
	private final RoomDatabase database;
	private final RoomSQLiteQuery querySource;
	private final String countQuery;
	private final String selectQuery;
	/**
	 * Kept in a field because the tracker holds it only weakly; without this reference it could be
	 * collected and table changes would go unnoticed.
	 */
	private final InvalidationTracker.Observer invalidationObserver;
	private final boolean transactionEnabled;

	protected RoomPositionalDataSource(RoomDatabase db, SupportSQLiteQuery query,boolean transactionEnabled, String... tables) {
		this(db, RoomSQLiteQuery.copyFrom(query), transactionEnabled, tables);
	}

	protected RoomPositionalDataSource(RoomDatabase database, RoomSQLiteQuery querySource,
		boolean transactionEnabled, String... tables) {
		this.database = database;
		this.querySource = querySource;
		this.transactionEnabled = transactionEnabled;
		countQuery = "SELECT COUNT(*) FROM ( " + querySource.getSql() + " )";
		selectQuery = "SELECT * FROM ( " + querySource.getSql() + " ) LIMIT ? OFFSET ?";
		invalidationObserver = new InvalidationTracker.Observer(tables) {
			@Override
			public void onInvalidated(@NonNull Set<String> tables) {
				invalidate();
			}
		};
		database.getInvalidationTracker().addWeakObserver(invalidationObserver);
	}

	protected abstract List<T> convertRows(Cursor cursor);

	public int countItems() {
		final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire(countQuery,querySource.getArgCount());
		sqLiteQuery.copyArgumentsFrom(querySource);
		Cursor cursor = database.query(sqLiteQuery);
		try {
			// An empty cursor counts as zero rows.
			if (!cursor.moveToFirst()) {
				return 0;
			}
			return cursor.getInt(0);
		} finally {
			cursor.close();
			sqLiteQuery.release();
		}
	}

	public boolean refreshInvalidation() {
		// Forces the tracker to check table versions now, so a pending invalidation is applied
		// before the invalid flag is read.
		database.getInvalidationTracker().refreshVersionsSync();
			return super.isInvalid();
	}

	public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<T> callback) {
		final int totalCount = countItems();
		if (totalCount == 0) {
			callback.onResult(Collections.emptyList(), 0, 0);
			return;
		}
		int position = computeInitialLoadPosition(params, totalCount);
		final int loadSize = computeInitialLoadSize(params, position, totalCount);
		List<T> list = queryRange(position, loadSize);
		// A null or short list means rows changed between the count and the select, so the source
		// invalidates rather than report a page that disagrees with totalCount.
		if (list != null && list.size() == loadSize) {
			callback.onResult(list, position, totalCount);
		} else {
			invalidate();
		}
	}

	@Nullable
	public List<T> queryRange(int startPosition,int loadSize){
		final RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire(selectQuery,querySource.getArgCount() + 2);
		sqLiteQuery.copyArgumentsFrom(querySource);
		// LIMIT and OFFSET placeholders follow all source placeholders and binding is 1-based:
		// with one source argument the query has three, so the source value sits at 1, LIMIT at 2
		// and OFFSET at 3.
		sqLiteQuery.bindLong(sqLiteQuery.getArgCount() - 1,loadSize);
		sqLiteQuery.bindLong(sqLiteQuery.getArgCount(),startPosition);

		Cursor cursor = null;
		List<T> list = null;
		//transactionEnabled为true意思需要启动事务
		if(transactionEnabled) {
			database.beginTransaction();

			try {
				cursor = database.query(sqLiteQuery);
				list = convertRows(cursor);
				// Success is marked only after convertRows returns, so an exception there rolls
				// the transaction back when endTransaction runs.
				database.setTransactionSuccessful();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				database.endTransaction();
				sqLiteQuery.release();
			}
		} else {
			cursor = database.query(sqLiteQuery);
			try {
			 list = convertRows(cursor);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqLiteQuery.release();
			}
		}

		return list;
	}

	public void loadRange(@NonNull LoadRangeParams params,@NonNull final LoadRangeCallback<T> callback) {
		List<T> list = queryRange(params.startPosition,params.loadSize);
		// convertRows can return null; that invalidates the source instead of delivering a page.
		if (list != null) {
			callback.onResult(list);
		} else {
			invalidate();
		}
	}
}
