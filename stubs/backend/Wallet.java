// Part of the backend stand-in (see Backend.java): balances and their ledger, payment orders
// (Alipay / WeChat orders are made but never confirmed), red envelopes and withdrawals.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static backend.Store.num;
import static backend.Store.str;

class Wallet {
    static final String LOW = "您的余额不足,请使用其他支付方式";

    static void register(final Backend b) {
        final Store s = b.store;
        b.route("im/red_wallet/create_wallet", req -> {
            int uid = req.uid(s), tid = req.getInt("tid"), type = req.getInt("type"), payType = req.getInt("pay_type");
            double money = round(req.getNum("money"));
            if (money <= 0) return Backend.fail("请输入红包金额");
            if (s.find("lives", tid) == null) return Backend.fail("直播不存在");
            int count = type == 2 ? 1 : Math.max(1, req.getInt("num"));
            if (payType != 1) {
                JsonObject o = order(s, uid, type == 2 ? "admission" : "bag", tid, money, payType);
                s.where("orders", "out_trade_no", str(o, "out_trade_no")).get(0).addProperty("msg", req.get("msg"));
                return Backend.ok(o);
            }
            String err = pay(b, uid, money, type == 2 ? "付费进入直播间" : "发红包");
            if (err != null) return Backend.fail(err);
            if (type == 2) {
                Lives.access(s, uid, tid).addProperty("paid", 1);
                return Backend.ok("支付成功", null);
            }
            JsonObject bag = new JsonObject();
            bag.addProperty("tid", tid);
            bag.addProperty("uid", uid);
            bag.addProperty("type", type);
            bag.addProperty("money", money);
            bag.addProperty("num", count);
            bag.addProperty("msg", req.get("msg").isEmpty() ? "恭喜发财,大吉大利" : req.get("msg"));
            bag.addProperty("left_money", money);
            bag.addProperty("left_num", count);
            bag.add("grabs", new JsonArray());
            bag.addProperty("ctime", Store.now());
            s.insert("red_bags", bag);
            if (type == 1) {
                Sockets.sendRow(b, tid, bagRow(s, bag, uid, 16, fmt(money), ""));
            } else {
                b.broadcast("live:" + tid, 200, "红包来了", Sockets.event(b, "post_bag", uid));
            }
            return Backend.ok("红包发送成功", null);
        });
        b.route("im/red_wallet/get_live_bag", req -> {
            int tid = req.getInt("tid");
            double total = 0;
            for (JsonObject bag : s.where("red_bags", "tid", tid)) if (num(bag, "type") == 0) total += dbl(bag, "money");
            JsonArray history = new JsonArray();
            Set<Integer> users = new HashSet<>();
            for (JsonObject r : Questions.newest(s.where("live_shares", "tid", tid))) {
                users.add(num(r, "uid"));
                JsonObject h = new JsonObject();
                h.add("mobile", Users.card(b, num(r, "uid")).get("mobile"));
                h.addProperty("ctime", str(r, "ctime"));
                history.add(h);
            }
            JsonObject o = new JsonObject();
            o.addProperty("total", fmt(total));
            o.addProperty("user_count", users.size());
            o.addProperty("rule", "分享直播间给好友,好友打开分享链接后,您即可从主播的分享红包中领取一份奖励,领完为止。");
            o.add("history", history);
            return Backend.ok(o);
        });
        b.route("mall/pay/ali_pay_config", req -> {
            List<JsonObject> o = s.where("orders", "out_trade_no", req.get("out_trade_no"));
            if (o.isEmpty()) return Backend.fail("订单不存在");
            JsonObject d = new JsonObject();
            // This order string has app_id 0 and no sign field, so unlike a signed Alipay app-pay
            // order string it cannot complete a payment in the Alipay SDK.
            d.addProperty("response", "app_id=0&method=alipay.trade.app.pay&out_trade_no=" + req.get("out_trade_no")
                    + "&total_amount=" + fmt(dbl(o.get(0), "amount")));
            return Backend.ok(d);
        });
        b.route("mall/pay/get_wx_config", req -> {
            if (s.where("orders", "out_trade_no", req.get("out_trade_no")).isEmpty()) return Backend.fail("订单不存在");
            JsonObject d = new JsonObject();
            // appid, partnerid and sign are fixed values here and no signature is computed over
            // the fields, so unlike real WeChat Pay parameters these cannot start a payment.
            d.addProperty("appid", "wx0");
            d.addProperty("partnerid", "0");
            d.addProperty("prepayid", "wx" + req.get("out_trade_no"));
            d.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            d.addProperty("timestamp", "" + System.currentTimeMillis() / 1000);
            d.addProperty("package", "Sign=WXPay");
            d.addProperty("packageX", "Sign=WXPay");
            d.addProperty("sign", "0");
            return Backend.ok(d);
        });
        b.route("api/user/getHistory", req -> {
            JsonObject u = s.user(req.uid(s)), ext = new JsonObject();
            ext.addProperty("money", u == null ? 0 : dbl(u, "money"));
            ext.addProperty("tips", "1. 提现金额不能超过账户余额;\n2. 提现将在1-3个工作日内到账您的支付宝账户。");
            return Backend.ok(Questions.page(Questions.newest(s.where("ledger", "uid", req.uid(s))), req.page(), r -> r)).ext(ext);
        });
        b.route("mall/request_cash/get_cash", req -> {
            int uid = req.uid(s);
            double money = round(req.getNum("money"));
            JsonObject u = s.user(uid);
            if (u == null) return Backend.fail("请先登录");
            if (money <= 0) return Backend.fail("请输入提现金额");
            if (money > dbl(u, "money")) return Backend.fail("提现金额不能超过余额");
            change(b, uid, -money, "提现");
            JsonObject w = new JsonObject();
            w.addProperty("uid", uid);
            w.addProperty("account", req.get("account"));
            w.addProperty("real_name", req.get("real_name"));
            w.addProperty("money", money);
            w.addProperty("status", 0);
            w.addProperty("ctime", Store.now());
            s.insert("withdrawals", w);
            return Backend.ok("提现申请已提交", null);
        });
    }

    /** Pays from the balance: null when done, else why not. */
    static String pay(Backend b, int uid, double amount, String remark) {
        JsonObject u = b.store.user(uid);
        if (u == null) return "请先登录";
        if (round(amount) > dbl(u, "money")) return LOW;
        change(b, uid, -amount, remark);
        return null;
    }

    /** Changes a balance and writes the ledger row (operate 1 = in, 0 = out). */
    static void change(Backend b, int uid, double amount, String remark) {
        JsonObject u = b.store.user(uid);
        u.addProperty("money", round(dbl(u, "money") + amount));
        JsonObject r = new JsonObject();
        r.addProperty("uid", uid);
        r.addProperty("remark", remark);
        r.addProperty("ctime", Store.now());
        r.addProperty("operate", amount > 0 ? 1 : 0);
        r.addProperty("money", fmt(Math.abs(amount)));
        b.store.insert("ledger", r);
    }

    /** An unpaid Alipay / WeChat order; its {out_trade_no}. */
    static JsonObject order(Store s, int uid, String purpose, int tid, double amount, int payType) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("purpose", purpose);
        o.addProperty("tid", tid);
        o.addProperty("amount", amount);
        o.addProperty("pay_type", payType);
        o.addProperty("status", 0);
        o.addProperty("ctime", Store.now());
        s.insert("orders", o);
        String no = "YZ" + Store.now().replaceAll("\\D", "") + num(o, "id");
        o.addProperty("out_trade_no", no);
        JsonObject d = new JsonObject();
        d.addProperty("out_trade_no", no);
        return d;
    }

    /** A user grabs a share of a room bag over the live socket. */
    static void grab(Backend b, Backend.Session ss, int tid, int uid, int bagId) {
        JsonObject bag = b.store.find("red_bags", bagId);
        if (bag == null || num(bag, "tid") != tid) {
            ss.send(1002, "红包不存在", Sockets.event(b, "bag_error", uid));
            return;
        }
        String mine = grabbed(bag, uid);
        if (mine == null && num(bag, "left_num") <= 0) {
            JsonObject d = bagEvent(b, bag, "fail_bag", uid);
            d.addProperty("money", "0");
            ss.send(200, "红包已被领完", d);
            return;
        }
        boolean fresh = mine == null;
        if (fresh) mine = fmt(take(b, bag, uid, "抢红包"));
        JsonObject d = bagEvent(b, bag, "request_bag", uid);
        d.addProperty("money", mine);
        ss.send(200, fresh ? "领取成功" : "您已领取过该红包", d);
        if (fresh) Sockets.sendRow(b, tid, bagRow(b.store, bag, uid, 17, mine,
                Users.card(b, uid).get("username").getAsString() + " 领取到 " + mine + " 元"));
    }

    /** A sharer's visit reward from the live's invite bag, once per bag. */
    static void shareReward(Backend b, int tid, int uid) {
        if (b.store.user(uid) == null) return;
        for (JsonObject bag : b.store.where("red_bags", "tid", tid)) {
            if (num(bag, "type") != 0 || num(bag, "left_num") <= 0 || grabbed(bag, uid) != null) continue;
            JsonObject d = bagEvent(b, bag, "share_self_bag", uid);
            d.addProperty("money", fmt(take(b, bag, uid, "分享红包奖励")));
            d.addProperty("title", "分享红包奖励");
            Sockets.toUser(b, tid, uid, 200, "分享奖励", d);
            return;
        }
    }

    /** The newest bag of the room that still has shares, or null. */
    static JsonObject activeBag(Store s, int tid) {
        JsonObject out = null;
        for (JsonObject bag : s.where("red_bags", "tid", tid)) if (num(bag, "type") != 2 && num(bag, "left_num") > 0) out = bag;
        return out;
    }

    /** What the user got from the bag, or null. */
    static String grabbed(JsonObject bag, int uid) {
        for (JsonElement g : bag.getAsJsonArray("grabs"))
            if (num(g.getAsJsonObject(), "uid") == uid) return str(g.getAsJsonObject(), "money");
        return null;
    }

    private static double take(Backend b, JsonObject bag, int uid, String remark) {
        int left = num(bag, "left_num");
        double share = left == 1 ? dbl(bag, "left_money") : round(dbl(bag, "left_money") / left);
        bag.addProperty("left_num", left - 1);
        bag.addProperty("left_money", round(dbl(bag, "left_money") - share));
        JsonObject g = new JsonObject();
        g.addProperty("uid", uid);
        g.addProperty("money", fmt(share));
        g.addProperty("ctime", Store.now());
        bag.getAsJsonArray("grabs").add(g);
        change(b, uid, share, remark);
        return share;
    }

    private static JsonObject bagEvent(Backend b, JsonObject bag, String act, int uid) {
        JsonObject d = Sockets.event(b, act, uid), from = Users.card(b, num(bag, "uid"));
        d.add("avatar", from.get("avatar"));
        d.add("username", from.get("username"));
        d.addProperty("redwallet_id", str(bag, "id"));
        d.addProperty("redwallet_msg", str(bag, "msg"));
        return d;
    }

    /** Saves a live chat row for a bag (16 = the bag, 17 = a claim notice). */
    private static JsonObject bagRow(Store s, JsonObject bag, int uid, int type, String money, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("tid", num(bag, "tid"));
        m.addProperty("live_chat", 0);
        m.addProperty("uid", uid);
        m.addProperty("message_type_number", type);
        m.addProperty("content", text);
        m.addProperty("redwallet_id", str(bag, "id"));
        m.addProperty("money", money);
        m.add("picture", new JsonArray());
        m.addProperty("ctime", Store.now());
        return s.insert("live_msgs", m);
    }

    static double dbl(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String fmt(double v) {
        return String.format("%.2f", v);
    }
}
