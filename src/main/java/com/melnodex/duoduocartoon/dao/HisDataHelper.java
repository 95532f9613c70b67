/*
 * Records viewing history as CartoonInfo rows and reads recent entries back. recordHistory turns a
 * CommonBean into a row, using a bean built from the parent when the bean's id is not positive.
 * After inserting, it announces the bean on the default EventBus. The three list queries all keep
 * only rows with HisType 1 and a ResType other than "youku", newest CreateTime first. They differ
 * in their RootId filter, their cover-image requirement and their row limit.
 */
package com.melnodex.duoduocartoon.dao;

import com.melnodex.duoduocartoon.db.entity.CartoonInfo;
import com.melnodex.duoduocartoon.db.greendao.CacheDaoSession;
import com.melnodex.duoduocartoon.db.greendao.HisDataDao;
import com.melnodex.duoduocartoon.event.BeanEvents;
import com.melnodex.video.data.CommonBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class HisDataHelper extends DaoHelper<Long, CartoonInfo, HisDataDao> {
    CacheDaoSession daoSession;

    public HisDataHelper(HisDataDao dao, CacheDaoSession session) {
        super(dao);
        this.daoSession = session;
    }

    /**
     * A null bean records nothing. Rows stored with type 11 never show up in the list queries
     * below, because those filter on HisType 1.
     */
    public void recordHistory(CommonBean aBean, CommonBean aParentBean) {
        if (aBean == null){
            return;
        }

        // 无效ID时改用父级数据，并以类型11记录
        int hisType = 1;
        if(aBean.id <= 0){
            aBean = CommonBean.fromParent(aParentBean);
            hisType = 11;
        }

        // Checked again because the bean built from the parent can be null; then no row is written
        // and no event is posted.
        if (aBean == null) {
            return;
        }

        // The base insert only logs database errors, so the event below is still posted when the
        // write fails.
        insert(CartoonInfo.fromBean(aBean, hisType));
        EventBus.getDefault().post(new BeanEvents.BeanEvent(aBean));
    }

    /**
     * 获取最近播放记录
     * @param aListSize 查询条数
     * @return
     */
    public List<CartoonInfo> listRecent(int aListSize) {
        // RootId is fixed at 1 here, and rows without a Starpic are dropped.
        return dao.queryBuilder()
                .where(HisDataDao.Properties.HisType.in(1),
                        HisDataDao.Properties.ResType.notIn("youku"),
                        HisDataDao.Properties.RootId.eq(1),
                        HisDataDao.Properties.Starpic.isNotNull())
                .orderDesc(HisDataDao.Properties.CreateTime).limit(aListSize).list();
    }

    /**
     * 获取最近播放记录，最多50条
     * @return
     */
    public List<CartoonInfo> listRecentYouku() {
        // Unlike listRecent, this accepts any RootId and a null Starpic.
        return dao.queryBuilder()
                .where(HisDataDao.Properties.HisType.in(1),
                        HisDataDao.Properties.ResType.notIn("youku"))
                .orderDesc(HisDataDao.Properties.CreateTime).limit(50).list();
    }


    /**
     * 按rootId查询播放记录
     * @param aRootId 专辑ID
     * @param aLimit 查询条数
     * @return
     */
    public List<CartoonInfo> listByRootId(int aRootId, int aLimit) {
        // aLimit goes straight to limit(), and type-11 rows are excluded as in the other queries.
        return dao.queryBuilder()
                .where(HisDataDao.Properties.HisType.in(1),
                        HisDataDao.Properties.ResType.notIn("youku"),
                        HisDataDao.Properties.RootId.eq(aRootId))
                .orderDesc(HisDataDao.Properties.CreateTime).limit(aLimit).list();
    }

}
