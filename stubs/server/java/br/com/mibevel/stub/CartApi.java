// Part of the API stand-in: carts priced from the product catalogue (seed/catalog.json) under the
// rules in seed/cart.json (tax rate, installments, payment methods, Pix receiver, seeded carts). A
// quantity is cut to the stock of the SKU's first seller, with a warning message in the answer.
// Placing the order of a cart answers with a Pix payment: a BR Code ("copia e cola") for the
// total, its QR image and an expiry. The Pix is a payment service of others: its status stays
// "waiting" until markPixPaid (a test's own call, as the payer's bank would) and is "failed" once
// it expired.
package br.com.mibevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class CartApi {

    /** One SKU in a cart. */
    private static class Line {
        final String skuId;
        int quantity;
        JsonArray attachments = new JsonArray();

        Line(String skuId, int quantity) {
            this.skuId = skuId;
            this.quantity = quantity;
        }
    }

    /** A request that can't be done: its HTTP status and message. */
    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A Pix payment waiting for its payer. */
    private static class Pix {
        final String paymentId;
        final long expiresAt;
        volatile boolean paid;

        Pix(String paymentId, long expiresAt) {
            this.paymentId = paymentId;
            this.expiresAt = expiresAt;
        }

        String status() {
            return paid ? "finished" : System.currentTimeMillis() >= expiresAt ? "failed" : "waiting";
        }
    }

    private interface Change {
        void apply(List<Line> lines, List<String> messages);
    }

    private final ApiServer api;
    private final JsonObject settings;
    /** skuId -> {product, sku} of the catalogue. */
    private final Map<String, JsonObject[]> catalogue = new HashMap<>();
    private final Map<String, List<Line>> carts = new ConcurrentHashMap<>();
    /** transactionId -> Pix */
    private final Map<String, Pix> pixes = new ConcurrentHashMap<>();
    private final AtomicInteger lastOrder = new AtomicInteger(100000);
    /** How long a Pix code can be paid: the seed's LifetimeSeconds; a test may shorten it. */
    public volatile long pixLifetimeMillis;

    CartApi(ApiServer api) throws IOException {
        this.api = api;
        settings = api.seed("cart");
        pixLifetimeMillis = settings.getAsJsonObject("Pix").get("LifetimeSeconds").getAsLong() * 1000;
        for (JsonElement product : api.seed("catalog").getAsJsonArray("Products"))
            for (JsonElement sku : product.getAsJsonObject().getAsJsonArray("Skus"))
                catalogue.put(sku.getAsJsonObject().get("Id").getAsString(), new JsonObject[]{product.getAsJsonObject(), sku.getAsJsonObject()});
        for (JsonElement seeded : settings.getAsJsonArray("Carts")) {
            List<Line> lines = new ArrayList<>();
            for (JsonElement item : seeded.getAsJsonObject().getAsJsonArray("Items"))
                lines.add(new Line(item.getAsJsonObject().get("SkuId").getAsString(), item.getAsJsonObject().get("Quantity").getAsInt()));
            carts.put(seeded.getAsJsonObject().get("Id").getAsString(), lines);
        }

        api.route("POST", "cart", call -> {
            String id = UUID.randomUUID().toString();
            carts.put(id, new ArrayList<>());
            return ApiServer.Reply.json(200, render(id, new ArrayList<>()));
        });

        api.route("GET", "cart/([\\w-]+)", call -> change(call, (lines, messages) -> { }));

        // adds each item's quantity to what the cart has of its SKU
        api.route("POST", "cart/([\\w-]+)/items", call -> change(call, (lines, messages) -> {
            for (JsonElement item : items(call)) {
                int quantity = item.getAsJsonObject().get("Quantity").getAsInt();
                if (quantity <= 0) throw new Refused(400, "Quantidade inválida: " + quantity);
                String skuId = skuOf(item);
                Line line = find(lines, skuId);
                setQuantity(lines, skuId, (line == null ? 0 : line.quantity) + quantity, messages);
            }
        }));

        // sets each item's quantity; 0 removes it
        api.route("PUT", "cart/([\\w-]+)/items", call -> change(call, (lines, messages) -> {
            for (JsonElement item : items(call))
                setQuantity(lines, skuOf(item), Math.max(0, item.getAsJsonObject().get("Quantity").getAsInt()), messages);
        }));

        api.route("DELETE", "cart/([\\w-]+)/items", call -> change(call, (lines, messages) -> {
            for (String skuId : call.query.getOrDefault("skus", "").split(","))
                if (!skuId.isEmpty()) lines.remove(find(lines, skuId));
        }));

        // [{"Position" or "SkuId", "Attachments"}]: replaces the item's attachments
        api.route("PUT", "cart/([\\w-]+)/attachments", call -> change(call, (lines, messages) -> {
            for (JsonElement element : items(call)) {
                JsonObject entry = element.getAsJsonObject();
                Line line;
                if (entry.has("Position")) {
                    int position = entry.get("Position").getAsInt();
                    if (position < 0 || position >= lines.size()) throw new Refused(404, "Item não encontrado na posição " + position);
                    line = lines.get(position);
                } else {
                    line = find(lines, entry.get("SkuId").getAsString());
                    if (line == null) throw new Refused(404, "Item não encontrado: " + entry.get("SkuId").getAsString());
                }
                line.attachments = entry.has("Attachments") ? entry.getAsJsonArray("Attachments") : new JsonArray();
            }
        }));

        // {"CartId", "CreditCards"}: the order of the cart, paid by Pix
        api.route("POST", "checkout/placeorder", call -> {
            JsonElement cartId = call.json().get("CartId");
            List<Line> lines = cartId == null || cartId.isJsonNull() ? null : carts.get(cartId.getAsString());
            if (lines == null) return ApiServer.Reply.error(404, "Carrinho não encontrado: " + cartId);
            JsonObject cart;
            synchronized (lines) {
                if (lines.isEmpty()) return ApiServer.Reply.error(400, "O carrinho está vazio");
                cart = render(cartId.getAsString(), lines);
            }
            String orderId = String.valueOf(lastOrder.incrementAndGet());
            String transactionId = UUID.randomUUID().toString().replace("-", "");
            // whole seconds, as the expiry is written
            long expiresAt = (System.currentTimeMillis() + pixLifetimeMillis) / 1000 * 1000;
            Pix pix = new Pix("PIX-" + orderId, expiresAt);
            String code = brCode(cart.get("Total").getAsBigDecimal(), transactionId);

            JsonObject payload = new JsonObject();
            payload.addProperty("Code", code);
            payload.addProperty("QRCodeBase64Image", qrImage(code));
            payload.addProperty("ExpiresAt", iso(expiresAt));
            payload.addProperty("PaymentId", pix.paymentId);
            payload.addProperty("TransactionId", transactionId);
            JsonObject authorization = new JsonObject();
            authorization.addProperty("AppName", "Pix");
            authorization.add("AppPayload", payload);
            JsonArray authorizations = new JsonArray();
            authorizations.add(authorization);

            JsonObject order = new JsonObject();
            order.addProperty("OrderId", orderId);
            order.addProperty("Status", "payment-pending");
            order.addProperty("StatusDescription", "Aguardando pagamento");
            order.addProperty("CreateDate", iso(System.currentTimeMillis()));
            order.add("Total", cart.get("Total"));
            order.add("PaymentAuthorizationAppCollection", authorizations);
            pixes.put(transactionId, pix);
            return ApiServer.Reply.json(200, order);
        });

        api.route("GET", "checkout/pix/status", call -> {
            Pix pix = pixes.get(call.query.getOrDefault("TransactionId", ""));
            if (pix == null || !pix.paymentId.equals(call.query.get("PaymentId")))
                return ApiServer.Reply.error(404, "Pagamento Pix não encontrado");
            JsonObject status = new JsonObject();
            status.addProperty("Status", pix.status());
            return ApiServer.Reply.json(200, status);
        });
    }

    /** The payer's bank pays the Pix: false when there is none with this id or it expired. */
    public boolean markPixPaid(String transactionId) {
        Pix pix = pixes.get(transactionId);
        if (pix == null || !pix.status().equals("waiting")) return false;
        pix.paid = true;
        return true;
    }

    /** Applies change to a copy of the cart's lines and keeps it only if nothing was refused. */
    private ApiServer.Reply change(ApiServer.Call call, Change change) {
        String id = call.path.group(1);
        List<Line> lines = carts.get(id);
        if (lines == null) return ApiServer.Reply.error(404, "Carrinho não encontrado: " + id);
        synchronized (lines) {
            List<Line> copy = new ArrayList<>();
            for (Line line : lines) {
                Line kept = new Line(line.skuId, line.quantity);
                kept.attachments = line.attachments;
                copy.add(kept);
            }
            List<String> messages = new ArrayList<>();
            try {
                change.apply(copy, messages);
            } catch (Refused refused) {
                return ApiServer.Reply.error(refused.status, refused.getMessage());
            }
            lines.clear();
            lines.addAll(copy);
            JsonObject cart = render(id, lines);
            if (!messages.isEmpty()) {
                JsonArray list = new JsonArray();
                for (String message : messages) {
                    JsonObject warning = new JsonObject();
                    warning.addProperty("Message", message);
                    warning.addProperty("Status", "warning");
                    list.add(warning);
                }
                cart.add("Messages", list);
            }
            return ApiServer.Reply.json(200, cart);
        }
    }

    /** Sets the SKU's quantity in lines, cut to the stock; 0 removes the line. */
    private void setQuantity(List<Line> lines, String skuId, int quantity, List<String> messages) {
        JsonObject sku = catalogue.get(skuId)[1];
        int stock = seller(sku).get("Quantity").getAsInt();
        if (quantity > stock) {
            messages.add(stock == 0
                    ? sku.get("SkuName").getAsString() + " está esgotado"
                    : "Temos só " + stock + " unidade(s) de " + sku.get("SkuName").getAsString() + ": a quantidade foi ajustada");
            quantity = stock;
        }
        Line line = find(lines, skuId);
        if (quantity == 0) {
            lines.remove(line);
        } else if (line == null) {
            lines.add(new Line(skuId, quantity));
        } else {
            line.quantity = quantity;
        }
    }

    /** The cart as the app reads it, priced from the catalogue. */
    private JsonObject render(String id, List<Line> lines) {
        BigDecimal total = BigDecimal.ZERO;
        JsonArray items = new JsonArray();
        for (Line line : lines) {
            JsonObject product = catalogue.get(line.skuId)[0];
            JsonObject sku = catalogue.get(line.skuId)[1];
            BigDecimal price = seller(sku).get("Price").getAsBigDecimal();
            total = total.add(price.multiply(BigDecimal.valueOf(line.quantity)));
            JsonObject item = new JsonObject();
            item.addProperty("ProductId", product.get("RealId").getAsString());
            item.addProperty("SkuId", line.skuId);
            item.addProperty("Name", sku.get("SkuName").getAsString());
            item.addProperty("Quantity", line.quantity);
            item.addProperty("Price", price);
            String image = image(sku);
            if (image != null) item.addProperty("ImageUrl", api.url() + image);
            item.add("Attachments", line.attachments);
            items.add(item);
        }
        total = total.setScale(2, RoundingMode.HALF_UP);

        JsonObject cart = new JsonObject();
        cart.addProperty("Id", id);
        cart.add("Items", items);
        cart.addProperty("Total", total);
        cart.addProperty("Tax", total.multiply(settings.get("TaxRate").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP));
        if (total.signum() > 0) {
            // the most installments, up to the maximum, none below the minimum value, without interest
            JsonObject rules = settings.getAsJsonObject("Installments");
            int count = total.divide(rules.get("MinValue").getAsBigDecimal(), 0, RoundingMode.DOWN).intValue();
            count = Math.max(1, Math.min(rules.get("MaxCount").getAsInt(), count));
            JsonObject installment = new JsonObject();
            installment.addProperty("Count", count);
            installment.addProperty("Value", total.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP));
            installment.addProperty("Total", total);
            installment.addProperty("InterestRate", 0);
            cart.add("BestInstallment", installment);
        }
        JsonObject payment = new JsonObject();
        payment.add("AvailablePaymentMethods", settings.getAsJsonObject("PaymentMethods").deepCopy());
        payment.add("SelectedPaymentMethods", new JsonArray());
        cart.add("Payment", payment);
        return cart;
    }

    /** The EMV "copia e cola" payload of a Pix of amount to the seed's receiver. */
    private String brCode(BigDecimal amount, String transactionId) {
        JsonObject receiver = settings.getAsJsonObject("Pix");
        String payload = field("00", "01")
                + field("26", field("00", "br.gov.bcb.pix") + field("01", receiver.get("Key").getAsString()))
                + field("52", "0000")
                + field("53", "986")
                + field("54", amount.setScale(2, RoundingMode.HALF_UP).toPlainString())
                + field("58", "BR")
                + field("59", receiver.get("MerchantName").getAsString())
                + field("60", receiver.get("MerchantCity").getAsString())
                + field("62", field("05", transactionId.substring(0, 25)))
                + "6304";
        // CRC-16/CCITT-FALSE of everything before it, its own id and length included
        int crc = 0xFFFF;
        for (byte b : payload.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return payload + String.format("%04X", crc & 0xFFFF);
    }

    private static String field(String id, String value) {
        return id + String.format("%02d", value.length()) + value;
    }

    /** A PNG of the code's QR, in Base64. */
    private static String qrImage(String code) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static JsonArray items(ApiServer.Call call) {
        return com.google.gson.JsonParser.parseString(call.body).getAsJsonArray();
    }

    private String skuOf(JsonElement item) {
        JsonElement element = item.getAsJsonObject().get("SkuId");
        String id = element == null || element.isJsonNull() ? null : element.getAsString();
        if (!catalogue.containsKey(id)) throw new Refused(404, "Produto não encontrado: " + id);
        return id;
    }

    private static Line find(List<Line> lines, String skuId) {
        for (Line line : lines)
            if (line.skuId.equals(skuId)) return line;
        return null;
    }

    private static JsonObject seller(JsonObject sku) {
        return sku.getAsJsonArray("Sellers").get(0).getAsJsonObject();
    }

    /** The SKU's first image path, a size-free tag taking 200x200. */
    private static String image(JsonObject sku) {
        if (!sku.has("Images") || sku.getAsJsonArray("Images").isEmpty()) return null;
        JsonObject image = sku.getAsJsonArray("Images").get(0).getAsJsonObject();
        if (image.has("ImageUrl")) return image.get("ImageUrl").getAsString();
        return image.has("ImageTag") ? image.get("ImageTag").getAsString().replace("#width#", "200").replace("#height#", "200") : null;
    }
}
