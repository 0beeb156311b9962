// Stands in for the app's backend: the mall (home floors, categories, product search, cart with promotions), e-money, the cashier and CMB fast pay.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import server.Routes.Reply;
import server.Routes.Req;

import static server.Routes.map;

/**
 * A small catalog (shops, SKUs with sale properties, two promotions, one gift, SKUs a test may take off
 * the shelf with setOnShelf, e-money point cards) and per-user state: the cart, favourites, e-money balance and
 * its records, orders. The cart is what its requests made it: lines added (POST /cart/addItem/v1,
 * the web mall's add button), counts, selection, promotions and SKU changes; its view is computed
 * from the lines (ordinary lines grouped by shop, promotion groups with their discount or gift,
 * invalid lines). Buying runs buy-now item, settlement key, order, prepay and cashier; the cashier
 * is billing, so every order stays unpaid (status "10") until a test calls markPaid(orderId), which
 * also credits the points bought. Recharge cards (cardNumber/password) are in CARDS, each usable once.
 */
public class MallRoutes implements Routes.Area {

    static class Sku {
        final String skuNo, spuNo, spuName, name, shopNo, shopName, category;
        final double price;
        final int points;
        int stock;
        boolean onShelf = true;
        final String[][] props;
        final List<String> promotions;

        Sku(String skuNo, String spuNo, String spuName, String name, String shopNo, String shopName, String category,
            double price, int stock, int points, String[][] props, String... promotions) {
            this.skuNo = skuNo;
            this.spuNo = spuNo;
            this.spuName = spuName;
            this.name = name;
            this.shopNo = shopNo;
            this.shopName = shopName;
            this.category = category;
            this.price = price;
            this.stock = stock;
            this.points = points;
            this.props = props;
            this.promotions = Arrays.asList(promotions);
        }

        /** "propId:valueId" per sale property joined by "_", the key the SKU dialog builds. */
        String propVal() {
            StringBuilder sb = new StringBuilder();
            for (String[] p : props) {
                sb.append(sb.length() > 0 ? "_" : "").append(p[0]).append(':').append(p[2]);
            }
            return sb.toString();
        }
    }

    /** Type 6 takes reachReduce off once reachAmount is reached, type 7 adds the gift; amounts in cents. */
    static class Promotion {
        final String id, name;
        final int type;
        final double reachAmount, reachReduce;

        Promotion(String id, String name, int type, double reachAmount, double reachReduce) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.reachAmount = reachAmount;
            this.reachReduce = reachReduce;
        }
    }

    /** One cart line; promotionId "-1" when it takes part in no promotion. */
    public static class Line {
        public final int itemId;
        public String skuNo;
        public int count;
        public boolean selected = true;
        public String promotionId = "-1";

        Line(int itemId, String skuNo, int count) {
            this.itemId = itemId;
            this.skuNo = skuNo;
            this.count = count;
        }
    }

    static class Order {
        final String id, user;
        final List<Line> lines;
        final double amount;
        String status = "10";

        Order(String id, String user, List<Line> lines, double amount) {
            this.id = id;
            this.user = user;
            this.lines = lines;
            this.amount = amount;
        }
    }

    static class Account {
        final List<Line> cart = new ArrayList<>();
        final Set<String> favorites = new LinkedHashSet<>();
        final List<Map<String, Object>> records = new ArrayList<>();
        double balance;
    }

    static final String GIFT_SKU = "G100";
    static final String[] HOT_KEYS = {"净化器", "充电器", "脚垫"};
    /** Recharge cards: number, password, points. */
    static final String[][] CARDS = {{"8800001", "123456", "100"}, {"8800002", "654321", "50"}};

    final Map<String, Sku> skus = new LinkedHashMap<>();
    final Map<String, Promotion> promotions = new LinkedHashMap<>();
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, List<Line>> buyNow = new ConcurrentHashMap<>();
    final Map<String, String> settlements = new ConcurrentHashMap<>();
    final Map<String, Order> orders = new ConcurrentHashMap<>();
    final Set<String> usedCards = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextId = new AtomicInteger(1001);

    public MallRoutes() {
        promotions.put("PR6", new Promotion("PR6", "满100减10", 6, 10000, 1000));
        promotions.put("PR7", new Promotion("PR7", "满199赠香薰", 7, 19900, 0));
        String[][] white = {{"10", "颜色", "101", "白色"}};
        String[][] black = {{"10", "颜色", "102", "黑色"}};
        String[][] small = {{"20", "尺码", "201", "S"}};
        String[][] large = {{"20", "尺码", "202", "L"}};
        String[][] none = {};
        add(new Sku("P100-W", "P100", "车载空气净化器", "车载空气净化器 白色", "S1", "官方旗舰店", "1", 199, 80, 0, white, "PR6", "PR7"));
        add(new Sku("P100-B", "P100", "车载空气净化器", "车载空气净化器 黑色", "S1", "官方旗舰店", "1", 199, 30, 0, black, "PR6", "PR7"));
        add(new Sku("P200-1", "P200", "车载充电器", "车载充电器", "S1", "官方旗舰店", "1", 59, 100, 0, none, "PR6"));
        add(new Sku("P300-S", "P300", "全包围脚垫", "全包围脚垫 S", "S2", "精品配件店", "2", 299, 60, 0, small));
        add(new Sku("P300-L", "P300", "全包围脚垫", "全包围脚垫 L", "S2", "精品配件店", "2", 329, 0, 0, large));
        add(new Sku("P400-1", "P400", "旧款挂件", "旧款挂件", "S2", "精品配件店", "2", 39, 10, 0, none));
        add(new Sku(GIFT_SKU, "G100", "车载香薰", "车载香薰", "S1", "官方旗舰店", "0", 0, 50, 0, none));
        add(new Sku("DK-50", "xinteDK_001", "电卡", "50点电卡", "1", "电卡", "0", 50, 9999, 50, none));
        add(new Sku("DK-100", "xinteDK_001", "电卡", "100点电卡", "1", "电卡", "0", 100, 9999, 100, none));
    }

    /** Takes a SKU off the shelf or puts it back (the merchant's side); cart lines of an off-shelf SKU are invalid. */
    public void setOnShelf(String skuNo, boolean onShelf) {
        skus.get(skuNo).onShelf = onShelf;
    }

    private void add(Sku sku) {
        skus.put(sku.skuNo, sku);
    }

    /** Sets an order paid, as the payment service would after a real payment, and credits its points. */
    public static boolean markPaid(String orderId) {
        MallRoutes mall = BackendServer.area(MallRoutes.class);
        Order order = mall == null ? null : mall.orders.get(orderId);
        if (order == null || "20".equals(order.status)) {
            return false;
        }
        order.status = "20";
        Account account = mall.account(order.user);
        for (Line line : order.lines) {
            Sku sku = mall.skus.get(line.skuNo);
            if (sku.points > 0) {
                account.balance += sku.points * line.count;
                mall.record(account, order.id, "购买" + sku.name, 0, sku.points * line.count);
            }
        }
        return true;
    }

    /** The signed-in user's cart lines, to check what the app's requests did. */
    public List<Line> cart(String userId) {
        return account(userId).cart;
    }

    Account account(String user) {
        return accounts.computeIfAbsent(user == null ? "guest" : user, k -> new Account());
    }

    private Account account(Req req) {
        return account(req.userId());
    }

    private void record(Account account, String bizId, String name, int balanceType, int num) {
        account.records.add(0, map("bizId", bizId, "bizTypeName", name, "balanceType", balanceType,
                "num", String.valueOf(num), "createTime", String.valueOf(System.currentTimeMillis())));
    }

    private static int intParam(Req req, String key, int fallback) {
        try {
            return Integer.parseInt(req.param(key));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** A refusal as the mall answers it: code and message, no data. */
    private static Reply fail(String message) {
        return new Reply(400, map("code", 400, "message", message));
    }

    private static Reply top(Object... keyValues) {
        Map<String, Object> body = map("code", 200, "message", "success");
        body.putAll(map(keyValues));
        return new Reply(200, body);
    }

    // ---- catalog views ----

    private List<Map<String, Object>> shops(String keyword, String category) {
        List<Map<String, Object>> list = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Sku s : skus.values()) {
            boolean match = keyword != null ? s.spuName.contains(keyword) : Arrays.asList(category.split(",")).contains(s.category);
            if (s.onShelf && s.points == 0 && !"0".equals(s.category) && match && seen.add(s.spuNo)) {
                list.add(map("spuNo", s.spuNo, "skuNo", s.skuNo, "spuName", s.spuName, "spuExName", s.shopName,
                        "img", "", "price", s.price, "realPrice", String.valueOf(s.price)));
            }
        }
        return list;
    }

    private Map<String, Object> promotionInfo(Promotion p) {
        return map("promotionId", p.id, "name", p.name, "type", p.type, "reachAmount", p.reachAmount,
                "reachReduce", p.reachReduce, "totalDiscount", 0, "presents", new ArrayList<>());
    }

    private Map<String, Object> skuInfo(Sku s, Line line) {
        List<Object> infos = new ArrayList<>();
        for (String id : s.promotions) {
            infos.add(promotionInfo(promotions.get(id)));
        }
        List<Object> properties = new ArrayList<>();
        for (String[] p : s.props) {
            properties.add(map("propertyId", Integer.parseInt(p[0]), "propertyName", p[1],
                    "propertyValId", Integer.parseInt(p[2]), "propertyValName", p[3]));
        }
        return map("itemId", line == null ? 0 : line.itemId, "skuNo", s.skuNo, "spuNo", s.spuNo, "spuName", s.spuName,
                "name", s.name, "showName", s.name, "price", s.price, "directPrice", s.price,
                "pcount", line == null ? 1 : line.count, "select", line != null && line.selected ? 1 : 0,
                "stockNum", s.stock, "maxPurchaseNum", 10, "minPurchaseNum", 1, "isShelfOn", s.onShelf ? 1 : 0,
                "isLowerShelf", s.onShelf ? 0 : 1, "isSellOut", s.stock <= 0 ? 1 : 0,
                "isChangeOtherSku", !s.onShelf && otherSkuOnShelf(s) ? 1 : 0, "propVal", s.propVal(),
                "mainImg", "", "mainImgMap", map("app", "", "pc", ""), "shopName", s.shopName, "shopId", s.shopNo,
                "promotionInfos", infos, "properties", properties);
    }

    private boolean otherSkuOnShelf(Sku sku) {
        for (Sku s : skus.values()) {
            if (s != sku && s.spuNo.equals(sku.spuNo) && s.onShelf) {
                return true;
            }
        }
        return false;
    }

    // ---- the cart view ----

    private Line line(Account account, String itemId) {
        for (Line line : account.cart) {
            if (String.valueOf(line.itemId).equals(itemId)) {
                return line;
            }
        }
        return null;
    }

    private Object cartView(Account account) {
        if (account.cart.isEmpty()) {
            return "";
        }
        Map<String, List<Line>> byShop = new LinkedHashMap<>();
        Map<String, List<Line>> byPromotion = new LinkedHashMap<>();
        double sum = 0, discount = 0;
        int count = 0;
        boolean all = true;
        for (Line line : account.cart) {
            Sku s = skus.get(line.skuNo);
            if (s.onShelf && line.selected) {
                sum += s.price * line.count;
                count += line.count;
            }
            all &= line.selected || !s.onShelf;
            (promotions.containsKey(line.promotionId) ? byPromotion.computeIfAbsent(line.promotionId, k -> new ArrayList<>())
                    : byShop.computeIfAbsent(s.shopNo, k -> new ArrayList<>())).add(line);
        }
        List<Object> union = new ArrayList<>();
        for (Map.Entry<String, List<Line>> group : byPromotion.entrySet()) {
            Promotion p = promotions.get(group.getKey());
            double reached = 0;
            for (Line line : group.getValue()) {
                Sku s = skus.get(line.skuNo);
                reached += s.onShelf && line.selected ? s.price * line.count * 100 : 0;
            }
            Map<String, Object> info = promotionInfo(p);
            info.put("totalAmount", reached);
            if (reached >= p.reachAmount) {
                if (p.type == 6) {
                    info.put("totalDiscount", p.reachReduce);
                    discount += p.reachReduce / 100;
                } else {
                    Sku gift = skus.get(GIFT_SKU);
                    info.put("presents", List.of(map("sku", gift.skuNo, "num", 1, "skuInfo", skuInfo(gift, null))));
                }
            }
            union.add(itemsBean(group.getValue(), info, p));
        }
        List<Object> items = new ArrayList<>();
        for (List<Line> shop : byShop.values()) {
            items.add(itemsBean(shop, null, null));
        }
        return map("itemCount", count, "sumPrice", sum, "promotionalAmount", discount, "isAllSelected", all ? 1 : 0,
                "platform", "101001", "items", items, "unionPromotionaItems", union);
    }

    private Map<String, Object> itemsBean(List<Line> lines, Map<String, Object> applied, Promotion p) {
        List<Object> skuList = new ArrayList<>();
        boolean all = true;
        for (Line line : lines) {
            skuList.add(skuInfo(skus.get(line.skuNo), line));
            all &= line.selected;
        }
        Sku first = skus.get(lines.get(0).skuNo);
        return map("shopNo", first.shopNo, "shopName", first.shopName, "isAllSelected", all ? 1 : 0,
                "promotionId", 0, "promotionIdName", p == null ? "" : p.name, "promotionalAmount", 0,
                "promotionIds", new ArrayList<>(), "appliedPromotionInfo", applied, "skus", skuList);
    }

    @Override
    public void register(Routes r) {
        // home floors, hot keywords, categories and product lists
        r.add("GET", "/common/advs/query/advs/list", req -> Reply.ok(map("floors",
                "1002_ANDROID_home_page".equals(req.param("pageCode")) ? floors()
                        : "1001_ANDROID_kaijidonghua_page".equals(req.param("pageCode")) ? launchFloors() : new ArrayList<>())));
        r.add("GET", "/files/*", req -> files.containsKey(req.seg(1)) ? new Reply(200, files.get(req.seg(1)))
                : Reply.fail(404, 404, "文件不存在：" + req.seg(1)));
        r.add("GET", "/product/getProductByKey", req -> {
            List<Object> keys = new ArrayList<>();
            for (String key : HOT_KEYS) {
                keys.add(map("key", key));
            }
            return Reply.ok(keys);
        });
        r.add("GET", "/es/V3/product", req -> {
            List<Map<String, Object>> found = shops(req.param("key") == null ? "" : req.param("key"), null);
            return Reply.ok(map("total", found.size(), "shopList",
                    page(found, intParam(req, "currentPage", 1), intParam(req, "pageSize", 10))));
        });
        r.add("GET", "/product2/getHostProduct", req -> Reply.ok(shops("", null)));
        r.add("GET", "/product/category/V2", req -> Reply.ok(map("list", List.of(
                map("id", 1, "name", "车载电器", "mcoverImg", ""), map("id", 2, "name", "汽车配件", "mcoverImg", "")))));
        r.add("GET", "/product/category/V2/getCategory", req -> {
            String category = String.valueOf(intParam(req, "categoryId", 0));
            List<Map<String, Object>> found = page(shops(null, category),
                    intParam(req, "currentPage", 1), intParam(req, "pageSize", 10));
            return Reply.ok(map("shopList", found,
                    "list", List.of(map("id", Integer.parseInt(category), "name", "", "mcoverImg", "", "shopList", found))));
        });
        r.add("GET", "/product/es/V3", req -> Reply.ok(map("shopList", page(shops(null,
                String.valueOf(req.param("categoryIds"))), intParam(req, "currentPage", 1), intParam(req, "pageSize", 10)))));
        r.add("GET", "/product/detail/v1", req -> {
            List<Object> skuList = new ArrayList<>();
            Map<String, Map<String, Object>> saleProps = new LinkedHashMap<>();
            String spuName = null;
            for (Sku s : skus.values()) {
                if (!s.spuNo.equals(req.param("spuNo"))) {
                    continue;
                }
                spuName = s.spuName;
                skuList.add(skuInfo(s, null));
                for (String[] p : s.props) {
                    Map<String, Object> prop = saleProps.computeIfAbsent(p[0],
                            k -> map("id", p[0], "name", p[1], "values", new ArrayList<>()));
                    ((List<Object>) prop.get("values")).add(map("propertyValId", p[2], "propertyValName", p[3]));
                }
            }
            return spuName == null ? fail("商品不存在") : Reply.ok(map("skuList", skuList,
                    "spuInfo", map("spuNo", req.param("spuNo"), "spuName", spuName, "saleProps", new ArrayList<>(saleProps.values()))));
        });
        r.add("GET", "/promise/v1/getStock", req -> {
            List<Object> results = new ArrayList<>();
            int inStock = 1;
            for (JsonElement e : JsonParser.parseString(req.param("productList")).getAsJsonArray()) {
                Sku s = skus.get(e.getAsJsonObject().get("skuNo").getAsString());
                int amount = e.getAsJsonObject().get("amount").getAsInt();
                int stock = s == null || !s.onShelf ? 0 : s.stock;
                inStock = stock >= amount ? inStock : 0;
                results.add(map("skuNo", s == null ? "" : s.skuNo, "stockNum", stock, "inStock", stock >= amount ? 1 : 0));
            }
            return Reply.ok(map("inStock", inStock, "frontProductsResult", results));
        });
        r.add("GET", "/cart/adv/recommend/v1", req -> {
            List<Object> spuList = new ArrayList<>();
            for (Map<String, Object> shop : shops("", null)) {
                spuList.add(map("spuNo", shop.get("spuNo"), "spuName", shop.get("spuName"), "spuExName", shop.get("spuExName"),
                        "mainImg", "", "price", String.valueOf(shop.get("price")), "originPrice", String.valueOf(shop.get("price"))));
            }
            return Reply.ok(map("spuList", spuList));
        });

        // cart
        r.add("GET", "/cart/view/v1", req -> Reply.ok(cartView(account(req))));
        r.add("GET", "/cart/selectCartNum/v1", req -> {
            int count = 0;
            for (Line line : account(req).cart) {
                count += line.count;
            }
            return Reply.ok(map("cartNum", count));
        });
        r.add("POST", "/cart/addItem/v1", req -> {
            Sku s = skus.get(req.param("skuNo"));
            if (s == null || !s.onShelf || s.points > 0) {
                return fail("商品不存在");
            }
            Account account = account(req);
            int count = intParam(req, "pcount", 1);
            for (Line line : account.cart) {
                if (line.skuNo.equals(s.skuNo)) {
                    line.count += count;
                    return Reply.ok(map("itemId", line.itemId));
                }
            }
            Line line = new Line(nextId.getAndIncrement(), s.skuNo, count);
            account.cart.add(line);
            return Reply.ok(map("itemId", line.itemId));
        });
        r.add("POST", "/cart/changeNum/v1", req -> {
            Line line = line(account(req), req.param("itemId"));
            int count = intParam(req, "pcount", 0);
            if (line == null) {
                return fail("购物车中没有该商品");
            }
            if (count < 1 || count > 10) {
                return fail(count < 1 ? "商品数量不能少于1件" : "超出限购数量");
            }
            line.count = count;
            return Reply.ok(map("itemId", line.itemId, "pcount", count));
        });
        r.add("PUT", "/cart/selectItem/v1", req -> {
            Account account = account(req);
            boolean selected = "1".equals(req.param("type"));
            String itemId = req.param("itemId");
            for (Line line : account.cart) {
                if (itemId == null || itemId.isEmpty() ? skus.get(line.skuNo).onShelf : String.valueOf(line.itemId).equals(itemId)) {
                    line.selected = selected;
                }
            }
            return Reply.ok(null);
        });
        r.add("DELETE", "/cart/delete/v1", req -> {
            List<String> ids = Arrays.asList(String.valueOf(req.param("itemId")).split(","));
            account(req).cart.removeIf(line -> ids.contains(String.valueOf(line.itemId)));
            return Reply.ok(null);
        });
        r.add("PUT", "/product/collectBatch/v1", req -> {
            account(req).favorites.addAll(req.params("spuNo"));
            return Reply.ok(null);
        });
        r.add("PUT", "/cart/updateCartItem/v1", req -> {
            Line line = line(account(req), req.param("itemId"));
            Sku s = skus.get(req.param("skuNo"));
            if (line == null || s == null || !s.onShelf || !s.spuNo.equals(skus.get(line.skuNo).spuNo)) {
                return fail("该规格不可选");
            }
            line.skuNo = s.skuNo;
            line.count = Math.max(1, intParam(req, "count", line.count));
            if (!s.promotions.contains(line.promotionId)) {
                line.promotionId = "-1";
            }
            return Reply.ok(null);
        });
        r.add("PUT", "/cart/updatePromotion/v1", req -> {
            Line line = line(account(req), req.param("itemId"));
            String promotionId = String.valueOf(req.param("promotionId"));
            if (line == null || !"-1".equals(promotionId) && !skus.get(line.skuNo).promotions.contains(promotionId)) {
                return fail("该商品不能参加此活动");
            }
            line.promotionId = promotionId;
            return Reply.ok(null);
        });

        // e-money
        r.add("GET", "/user/app/getUserBalance/v1", req -> Reply.ok(map("balance", account(req).balance)));
        r.add("POST", "/user/app/queryRechargeList/v1", req ->
                Reply.ok(page(account(req).records, intParam(req, "page", 1), intParam(req, "perpage", 20))));
        r.add("POST", "/user/app/recharge/v1", req -> {
            for (String[] card : CARDS) {
                if (card[0].equals(req.param("astropayCode")) && card[1].equals(req.param("astropayPwd"))) {
                    if (!usedCards.add(card[0])) {
                        return fail("该卡已使用");
                    }
                    Account account = account(req);
                    account.balance += Integer.parseInt(card[2]);
                    record(account, card[0], "电卡兑换", 0, Integer.parseInt(card[2]));
                    return Reply.ok(map("balance", account.balance));
                }
            }
            return fail("卡号或卡密错误");
        });

        // buy now: item, settlement key, order, prepay, cashier, order status
        r.add("POST", "/cart/buyNow/addItem/v1", req -> {
            Sku s = skus.get(req.param("pId"));
            if (s == null || !s.onShelf) {
                return fail("无效商品");
            }
            String key = "gk" + nextId.getAndIncrement();
            buyNow.put(key, List.of(new Line(nextId.getAndIncrement(), s.skuNo, intParam(req, "pcount", 1))));
            return Reply.ok(map("generateKey", key));
        });
        r.add("GET", "/trade/v1/getSettlementKey", req -> {
            String cartKey = req.param("cartkey");
            if (cartKey == null || !buyNow.containsKey(cartKey)) {
                return fail("结算信息已失效");
            }
            String key = "sk" + nextId.getAndIncrement();
            settlements.put(key, cartKey);
            return Reply.ok(map("key", key));
        });
        r.add("GET", "/trade/v1/noncart/generateOrder", req -> {
            String cartKey = settlements.remove(String.valueOf(req.param("key")));
            if (cartKey == null) {
                return fail("结算信息已失效");
            }
            List<Line> lines = buyNow.remove(cartKey);
            double amount = 0;
            for (Line line : lines) {
                amount += skus.get(line.skuNo).price * line.count;
            }
            Order order = new Order("O" + nextId.getAndIncrement(), req.userId(), lines, amount);
            orders.put(order.id, order);
            return Reply.ok(map("orderId", order.id));
        });
        r.add("GET", "/payment/prepay/*", req -> {
            Order order = orders.get(req.seg(2));
            return order == null ? fail("订单不存在")
                    : top("prepayBody", map("orderId", order.id, "amount", order.amount, "channel", req.param("channel")));
        });
        r.add("POST", "/cashier/prepay", req -> {
            String body = req.param("prepayBody");
            Order order = body == null ? null : orders.get(JsonParser.parseString(body).getAsJsonObject().get("orderId").getAsString());
            if (order == null) {
                return fail("订单不存在");
            }
            String tradeType = String.valueOf(req.param("tradeType"));
            String payNo = "PAY" + order.id;
            switch (tradeType) {
                case "WX_APP":
                    // The sign here is just the pay number, not a signature computed over the
                    // other fields as WeChat Pay's app payment expects, so these parameters only
                    // go as far as the app hands them to the WeChat SDK.
                    return top("getwayUrl", req.param("returnUrl"), "getwayBody", map("partnerid", "1900000109",
                            "prepayid", payNo, "package", "Sign=WXPay", "noncestr", order.id,
                            "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", payNo));
                case "ALI_APP":
                    // The order string holds only out_trade_no, total_amount and subject, with no
                    // app_id or sign as an Alipay app order string carries.
                    return top("getwayUrl", req.param("returnUrl"), "getwayBody", map("sdkParams",
                            "out_trade_no=" + payNo + "&total_amount=" + order.amount + "&subject=" + order.id));
                case "CMB_APP":
                case "CMB_WAP":
                    return top("getwayUrl", req.param("returnUrl"), "getwayBody", map("charset", "UTF-8",
                            "jsonRequestData", "{\"orderNo\":\"" + payNo + "\",\"amount\":\"" + order.amount + "\"}"));
                default:
                    return fail("不支持的支付方式");
            }
        });
        // CMB fast pay is signed at the bank, which is outside: it never gets switched on here.
        // GET asks whether it is on, DELETE switches it off (data true), POST gives the bank page to sign at.
        r.add("*", "/user/fastpay/v1/cmb", req -> req.method.equals("POST")
                ? Reply.ok(map("getwayUrl", req.param("returnUrl"), "getwayBody", map("charset", "UTF-8",
                        "jsonRequestData", "{\"userId\":\"" + req.userId() + "\"}")))
                : Reply.ok(req.method.equals("DELETE")));
        r.add("GET", "/order/v1/app/getOrderMainInfo", req -> {
            Order order = orders.get(String.valueOf(req.param("orderId")));
            return order == null ? fail("订单不存在")
                    : Reply.ok(map("orderId", order.id, "orderStatus", order.status, "amount", order.amount));
        });
    }

    /** Files served under /files/NAME: ad media and update packages. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Object> launchAds = new ArrayList<>();

    /** Serves the bytes under /files/name; returns their full URL. */
    public String putFile(String name, byte[] data) {
        files.put(name, data);
        return System.getProperty(BackendServer.SERVER_PROPERTY) + "/files/" + name;
    }

    /** Adds an ad to the launch page (splash): media URL, "image"/"gif"/"video", link, end time in ms. */
    public void addLaunchAd(String adCode, String mediaType, String adLink, long endAt) {
        launchAds.add(map("id", launchAds.size() + 1, "adName", "开机广告", "adCode", adCode, "mediaType", mediaType,
                "jumpType", 2, "adLink", adLink, "startAt", 0, "endAt", endAt));
    }

    private List<Object> launchFloors() {
        return launchAds.isEmpty() ? new ArrayList<>()
                : List.of(map("id", 1, "name", "开机动画", "templateCode", "1001_kaijidonghua_template", "advs", launchAds));
    }

    /** Whether the home floors come with their extra info (the "more" link); the backend may leave it out. */
    public boolean floorLinks = true;

    /** The home page floors MallFragment shows: banner, new arrivals, selection and "for you". */
    private List<Object> floors() {
        List<Object> products = new ArrayList<>();
        for (Map<String, Object> shop : shops("", null)) {
            products.add(map("id", products.size() + 1, "adName", shop.get("spuName"), "adCode", "", "jumpType", 1,
                    "adLink", "", "extraInfo", map("price", shop.get("price"), "spuNo", shop.get("spuNo"), "skuNo", shop.get("skuNo"))));
        }
        Map<String, Object> more = floorLinks ? map("jumpType", "1", "link", "", "linkName", "更多", "floorBg", "") : null;
        return List.of(
                map("id", 1, "name", "轮播", "templateCode", "1002_lunbo_template", "advs", List.of(
                        map("id", 11, "adName", "新品上市", "adCode", "", "jumpType", 2, "adLink", "https://mall.example/new"),
                        map("id", 12, "adName", "全部分类", "adCode", "", "jumpType", 3, "adLink", ""))),
                map("id", 1, "name", "新特专区", "descriptipon", "", "templateCode", "1002_xczq_template", "extraInfo", more, "advs", products),
                map("id", 2, "name", "精品商城", "descriptipon", "", "templateCode", "1002_jxsp_template", "extraInfo", more, "advs", products),
                map("id", 1, "name", "为你专属", "descriptipon", "", "templateCode", "1002_xtzs_template", "extraInfo", more, "advs", products));
    }
}
