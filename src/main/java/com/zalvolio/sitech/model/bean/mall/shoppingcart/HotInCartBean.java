/*
 * Models products recommended under the cart. data.spuList holds SpuBean entries, each with a
 * number, names, a main image, a price and original price as strings, one Prop and a list of sale
 * Props. A Prop names a property and lists its SalesPropValue choices by id and name.
 * GoodsHttpWarpper also reuses SpuBean for a single product.
 */
package com.zalvolio.sitech.model.bean.mall.shoppingcart;

import com.zalvolio.sitech.model.bean.BaseBean;
import java.io.Serializable;
import java.util.List;

/**
 * Products recommended under the shopping cart.
 */
public class HotInCartBean extends BaseBean {
    private HotData data;

    public HotData getData() { return data; }

    public static class HotData implements Serializable {
        private List<SpuBean> spuList;

        public List<SpuBean> getSpuList() { return spuList; }

        public static class SpuBean implements Serializable {
            private String spuNo;
            private String spuName;
            private String spuExName;
            private String mainImg;
            /**
             * Prices are strings, so comparing price with originPrice needs parsing first. As
             * strings, "10" sorts before "9", though 10 is the larger number.
             */
            private String price;
            private String originPrice;
            /**
             * prop holds a single Prop, while saleProps holds several. Both use the same Prop
             * type, each with its own values list.
             */
            private Prop prop;
            private List<Prop> saleProps;

            public String getSpuNo() { return spuNo; }
            public String getSpuName() { return spuName; }
            public String getSpuExName() { return spuExName; }
            public String getMainImg() { return mainImg; }
            public String getPrice() { return price; }
            public String getOriginPrice() { return originPrice; }
            public Prop getProp() { return prop; }
            public List<Prop> getSaleProps() { return saleProps; }

            public static class Prop implements Serializable {
                private String id;
                private String name;
                /**
                 * This is a numeric type code with no values defined in this class, and it
                 * defaults to 0.
                 */
                private int type;
                private String tag;
                private String adwords;
                private List<SalesPropValue> values;

                public String getId() { return id; }
                public String getName() { return name; }
                public int getType() { return type; }
                public String getTag() { return tag; }
                public String getAdwords() { return adwords; }
                public List<SalesPropValue> getValues() { return values; }

                /**
                 * Each value pairs an id with a display name, so a choice can be matched by
                 * propertyValId instead of by its name.
                 */
                public static class SalesPropValue implements Serializable {
                    private String propertyValId;
                    private String propertyValName;

                    public String getPropertyValId() { return propertyValId; }
                    public String getPropertyValName() { return propertyValName; }
                }
            }
        }
    }
}
