/*
 * Configures a multi-column grid list. It builds a GridSpacingHelper and a GridRenderer for the
 * host list, and turns options "54" and "55" into a span count and four spacing values. Spacing is
 * stored on the config as well as applied, so it can be reapplied when the span count changes.
 * reset() returns the spacing fields to their defaults before the base reset.
 */
package com.lormetix.adn.grid;

import com.lormetix.adn.component.RenderHost;
import com.lormetix.adn.component.ViewFactory;
import com.lormetix.adn.feature.FeatureGate;
import com.lormetix.adn.list.RecyclerComponent;
import com.lormetix.adn.list.RecyclerHost;
import com.lormetix.adn.option.JsonValues;
import com.lormetix.adn.option.Option;
import com.lormetix.adn.render.AdRenderer;

import org.json.JSONArray;

/**
 * <p>
 * 九宫格(多行 多配列)广告的基本配置
 */
public class GridConfig  extends RecyclerComponent {
    
    public int spacingStart = 0;      //同一行 item 之间的间距
    public int spacingTop = 0;
    public int spacingEnd = 0;
    public int spacingBottom = 0;
    public boolean hasSpacing = false;





        @Override
        public GridSpacingHelper createLayoutHelper() {
            // The host list view must be a RecyclerHost; otherwise the cast throws.
            return new GridSpacingHelper(this, (RecyclerHost) listView);
        }

        @Override
        public GridRenderer createRenderer(boolean flag, AdRenderer[] renderers, RenderHost callback) {
            return new GridRenderer(flag, renderers, callback, this);
        }

        @Override
        public boolean handleOption(String region, Option option) {
            // "54": 列数; "55": 四个间距值
            switch (region) {
                case "54": applySpanCount(option.getInt()); return true;
                case "55": applySpacingConfig(option); return true;
                default: return super.handleOption(region, option);
            }
        }

       public final void applySpanCount(int spanCount) {
            // Acts only when a layout helper exists and setSpanCount reports a change; before the
            // helper exists the value is ignored. Spacing is reapplied because the helper chooses
            // a grid or linear decoration from the current span count.
            if (layoutHelper != null && ((GridSpacingHelper) layoutHelper).setSpanCount(spanCount) ) {
                // spanCount 发生变化时才更新
                adapter.setSpanCount(spanCount);
                if (hasSpacing) {
                    ((GridSpacingHelper)layoutHelper).setSpacing(spacingStart, spacingTop, spacingEnd, spacingBottom);
                }
            }
        }



        /**
         *  解析四个间距值并应用
         */
        public final void applySpacingConfig(Option option) {
            if (option == null) return ;
            Object value = option.getValue();
            // Only a JSONArray of exactly four entries is accepted; anything else leaves the
            // previous spacing untouched. Negative values are kept here and clamped to 0 later by
            // setSpacing.
            if (!(value instanceof JSONArray)) return;
            JSONArray arr = (JSONArray) value;

            if (arr.length() == 4) {
                spacingStart = JsonValues.wrap(arr.opt(0)).resolve().intValue();
                spacingTop = JsonValues.wrap(arr.opt(1)).resolve().intValue();
                spacingEnd = JsonValues.wrap(arr.opt(2)).resolve().intValue();
                spacingBottom = JsonValues.wrap(arr.opt(3)).resolve().intValue();

                // Lets applySpanCount reapply these values later, even when no helper existed at
                // this point.
                hasSpacing = true;
                if (layoutHelper != null)((GridSpacingHelper)layoutHelper).setSpacing(spacingStart, spacingTop, spacingEnd, spacingBottom);
            }
        }


        @Override
        public void reset() {
            spacingStart = 0;
            spacingTop = 0;
            spacingEnd = 0;
            spacingBottom = 0;
            hasSpacing = false;
            super.reset();
        }

        public static class GridConfigFactory implements ViewFactory.ViewFactoryCallback {
            @Override
            public ViewFactory create() {
                // Returns null when FeatureGate is off, so callers get no grid component.
                if (FeatureGate.isEnabled()) return new GridConfig();
                else return null;
            }
        }

}
