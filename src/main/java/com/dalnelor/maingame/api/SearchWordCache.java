/*
 * Wraps the greenDAO DAO for search records in a lazily created singleton. The first getInstance
 * call fetches the DaoSession from MainApplication, and every later call returns the same object
 * and DAO. Reads return records in stored order, by descending id, or by a pinyin substring match.
 * Writes use insert-or-replace inside a session transaction, so saving a record with an existing
 * key overwrites it.
 */
package com.dalnelor.maingame.api;

import android.content.Context;
import android.util.Log;

import com.dalnelor.maingame.DaoSession;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.SearchRecord;
import com.dalnelor.maingame.SearchWordDao;

import java.util.List;

public class SearchWordCache {

    private static SearchWordCache instance;
    private DaoSession daoSession;
    private SearchWordDao searchWordDao;

    private static Context appContext;
    private static final String TAG = SearchWordCache.class.getSimpleName();

    private SearchWordCache() {
    }

    /**
     * Only the first call's context is used to open the session; later arguments are ignored.
     */
    public static SearchWordCache getInstance(Context context) {
        if (instance == null) {
            instance = new SearchWordCache();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.daoSession = MainApplication.getDaoSession(context);
            instance.searchWordDao = instance.daoSession.getSearchWordDao();
        }
        return instance;
    }

    public List<SearchRecord> loadAll() {
        return searchWordDao.loadAll();
    }

    public List<SearchRecord> loadAllOrderedDesc() {
        // Returns records with the highest id first.
        return searchWordDao.queryBuilder().orderDesc(SearchWordDao.Properties.id).list();
    }

    public List<SearchRecord> queryRaw(String where, String... selectionArg) {
        return searchWordDao.queryRaw(where, selectionArg);
    }

    public List<SearchRecord> queryByKeywordLike(String keyword) {

        // keyword is wrapped in % on both sides of a SQL LIKE on the pinyin column, so it matches
        // anywhere in the value. A % or _ inside keyword also acts as a wildcard.
        return searchWordDao.queryBuilder()
                .where(SearchWordDao.Properties.pinyin.like("%" + keyword + "%"))
                .list();
    }

    public void saveWord(final SearchRecord word) {
        if (word != null) {
            searchWordDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    // insertOrReplace overwrites a record with the same key instead of failing on
                    // the duplicate.
                    searchWordDao.insertOrReplace(word);
                }
            });
        }
    }

    public void saveWords(final List<SearchRecord> words) {
        if (words != null && !words.isEmpty()) {
            // All inserts run in one transaction, so an exception partway through rolls back the
            // whole batch.
            searchWordDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < words.size(); i++) {
                        searchWordDao.insertOrReplace(words.get(i));
                    }
                }
            });
        }
    }

    public void deleteAll() {
        searchWordDao.deleteAll();
    }

    public void deleteByKey(long id) {
        searchWordDao.deleteByKey(id);
        Log.i(TAG, "delete");
    }

}
