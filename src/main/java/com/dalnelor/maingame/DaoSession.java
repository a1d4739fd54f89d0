/*
 * Holds the per-session SearchWordDao, which is built from a private copy of the master's config
 * so that each session gets its own identity scope.
 */
package com.dalnelor.maingame;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;


/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig searchWordDaoConfig;

    private final SearchWordDao searchWordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's entity cache apart from other sessions that share the same
        // daoConfigMap.
        searchWordDaoConfig = daoConfigMap.get(SearchWordDao.class).clone();
        searchWordDaoConfig.initIdentityScope(type);

        searchWordDao = new SearchWordDao(searchWordDaoConfig, this);

        // Keyed by the entity class, so the session's generic insert, update and load calls route
        // SearchRecord objects to this DAO.
        registerDao(SearchRecord.class, searchWordDao);
    }

    public void clear() {
        // Only empties the cached entities; rows in the database stay.
        searchWordDaoConfig.clearIdentityScope();
    }

    public SearchWordDao getSearchWordDao() {
        return searchWordDao;
    }

}
