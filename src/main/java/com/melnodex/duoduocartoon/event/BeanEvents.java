/*
 * Event objects that carry an optional CommonBean through BeanWrapper, plus a list position and a
 * selection flag; EmptyMarker carries no data.
 */
package com.melnodex.duoduocartoon.event;

import com.melnodex.video.data.CommonBean;

public class BeanEvents {

    public static class BeanEvent extends BeanWrapper {
        public int position;
        public boolean selected;

        public BeanEvent(CommonBean bean) {
            super(bean);
        }

        /**
         * for not wrap bean
         */
        public BeanEvent() {
            super(null);
        }

        public BeanEvent(int position) {
            super(null);
            this.position = position;
        }
    }

    /**
     * Holds the bean given at construction; it is null when either no-bean constructor of
     * BeanEvent is used.
     */
    private static class BeanWrapper {
        private CommonBean bean;

        public BeanWrapper(CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }

    public static class EmptyMarker {
    }
}
