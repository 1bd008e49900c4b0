// Part of the API stand-in: PIN login and the external register page.
package br.com.mibevel.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClientApi {

    /** A PIN "delivered" to an email: printed and kept here. */
    public static class Mail {
        public final String email;
        public final String pin;

        Mail(String email, String pin) {
            this.email = email;
            this.pin = pin;
        }
    }

    public final List<Mail> outbox = new ArrayList<>();
    private final Map<String, String> pins = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> clients = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    ClientApi(ApiServer api) throws IOException {
        JsonObject seed = api.seed("client");
        for (JsonElement client : seed.getAsJsonArray("Clients"))
            clients.put(client.getAsJsonObject().get("Email").getAsString().toLowerCase(), client.getAsJsonObject());
        String cookie = seed.get("AuthCookieName").getAsString();

        api.route("POST", "client/pin", call -> {
            String email = call.json().get("Email").getAsString().toLowerCase();
            String pin = String.format("%04d", random.nextInt(10000));
            pins.put(email, pin);
            synchronized (outbox) {
                outbox.add(new Mail(email, pin));
            }
            System.out.println("PIN for " + email + ": " + pin);
            return ApiServer.Reply.json(200, "Enviamos um código para " + email);
        });

        api.route("POST", "client/login", call -> {
            JsonObject body = call.json();
            String email = body.get("Email").getAsString().toLowerCase();
            String pin = body.has("Pin") ? body.get("Pin").getAsString() : "";
            if (!pin.equals(pins.get(email)))
                return ApiServer.Reply.error(400, "Código inválido ou expirado");
            pins.remove(email);
            return ApiServer.Reply.json(200, clients.computeIfAbsent(email, e -> {
                JsonObject client = new JsonObject();
                client.addProperty("Id", UUID.randomUUID().toString());
                client.addProperty("Email", e);
                return client;
            }));
        });

        api.route("GET", "register", call -> html("<form method='post'><input name='Name' placeholder='Nome'>"
                + "<input name='Email' placeholder='E-mail'><button type='submit'>Cadastrar</button></form>"));

        api.route("POST", "register", call -> {
            ApiServer.Reply reply = html("<p>Cadastro concluído</p>");
            reply.headers.put("Set-Cookie", cookie + "=" + UUID.randomUUID() + "; Path=/");
            return reply;
        });
    }

    /** The last PIN sent to email, or null. */
    public String lastPin(String email) {
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--)
                if (outbox.get(i).email.equalsIgnoreCase(email)) return outbox.get(i).pin;
        }
        return null;
    }

    private static ApiServer.Reply html(String body) {
        return new ApiServer.Reply(200, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
