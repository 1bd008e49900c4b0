// Part of the API stand-in: the shop's brands (all, spotlighted, one brand's page, its products),
// seeded from seed/brands.json. Image paths of the seed go out as absolute URLs of this server.
package br.com.mibevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BrandsApi {

    private final ApiServer api;
    private final Map<Integer, JsonObject> brands = new ConcurrentHashMap<>();
    private final List<JsonObject> products = new ArrayList<>();
    /** Brands go out in the shop's alphabetical order: accents and case don't count. */
    private final Collator order = Collator.getInstance(new Locale("pt", "BR"));

    BrandsApi(ApiServer api) throws IOException {
        this.api = api;
        JsonObject seed = api.seed("brands");
        for (JsonElement brand : seed.getAsJsonArray("Brands"))
            brands.put(brand.getAsJsonObject().get("Id").getAsInt(), brand.getAsJsonObject());
        for (JsonElement product : seed.getAsJsonArray("Products"))
            products.add(product.getAsJsonObject());

        api.route("GET", "brands", call -> ApiServer.Reply.json(200, list(false)));

        api.route("GET", "brands/spotlight", call -> ApiServer.Reply.json(200, list(true)));

        api.route("GET", "brands/(\\d+)", call -> {
            JsonObject brand = brands.get(Integer.parseInt(call.path.group(1)));
            if (brand == null) return ApiServer.Reply.error(404, "Marca não encontrada");
            JsonObject detail = new JsonObject();
            detail.add("Id", brand.get("Id"));
            detail.add("Name", brand.get("Name"));
            detail.add("Description", brand.get("Description"));
            detail.addProperty("ImageUrl", absolute(brand.get("BannerUrl").getAsString()));
            return ApiServer.Reply.json(200, detail);
        });

        api.route("GET", "brands/(\\d+)/products", call -> {
            int id = Integer.parseInt(call.path.group(1));
            if (!brands.containsKey(id)) return ApiServer.Reply.error(404, "Marca não encontrada");
            JsonArray answer = new JsonArray();
            for (JsonObject product : products) {
                if (product.get("BrandId").getAsInt() != id) continue;
                JsonObject copy = product.deepCopy();
                for (JsonElement item : copy.getAsJsonArray("Items"))
                    for (JsonElement image : item.getAsJsonObject().getAsJsonArray("Images"))
                        image.getAsJsonObject().addProperty("ImageUrl", absolute(image.getAsJsonObject().get("ImageUrl").getAsString()));
                answer.add(copy);
            }
            return ApiServer.Reply.json(200, answer);
        });
    }

    /** Spotlights a brand or takes it out of the spotlight (the shop's back office does this). */
    public void setSpotlight(int id, boolean spotlight) {
        brands.get(id).addProperty("Spotlight", spotlight);
    }

    private List<JsonObject> list(boolean spotlightOnly) {
        List<JsonObject> answer = new ArrayList<>();
        for (JsonObject brand : brands.values()) {
            if (spotlightOnly && !brand.get("Spotlight").getAsBoolean()) continue;
            JsonObject item = new JsonObject();
            item.add("Id", brand.get("Id"));
            item.add("Name", brand.get("Name"));
            item.addProperty("ImageUrl", absolute(brand.get("ImageUrl").getAsString()));
            answer.add(item);
        }
        answer.sort((a, b) -> order.compare(a.get("Name").getAsString(), b.get("Name").getAsString()));
        return answer;
    }

    private String absolute(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : api.url() + path;
    }
}
