/*
 * Holds the fixed tables the backend answers from, each a list of string rows with an id in the
 * first column. find looks up a row by that id, list turns rows into JSON-style maps with keys in
 * column order, and service builds one service entry whose image URL sits under Main.BASE.
 */
package standin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fixed catalogues the backend would hold in its database: country codes, services, identity
 * document types, spoken languages, proficiency levels, cancellation reasons and the terms texts.
 */
final class Catalog {
    static final String[][] COUNTRIES = {
        {"Estonia", "+372"}, {"Latvia", "+371"}, {"Lithuania", "+370"}, {"Finland", "+358"},
        {"Sweden", "+46"}, {"Germany", "+49"}, {"United Kingdom", "+44"}, {"United States", "+1"}};

    /** Id, name, description and the hourly rate a job uses when the worker set none. */
    static final String[][] SERVICES = {
        {"svc1", "Plumbing", "Taps, pipes, drains and bathroom fittings.", "25"},
        {"svc2", "Electrical work", "Sockets, lighting, wiring and fuse boxes.", "30"},
        {"svc3", "Carpentry", "Doors, shelves, furniture assembly and repairs.", "22"},
        {"svc4", "Painting", "Walls, ceilings and woodwork, inside and out.", "20"},
        {"svc5", "Cleaning", "Homes and offices, regular or one-off.", "15"}};

    static final String[][] IDENTITY_DOCS = {
        {"doc1", "Passport"}, {"doc2", "ID card"}, {"doc3", "Driving licence"}, {"doc4", "Residence permit"}};

    static final String[][] LANGUAGES = {
        {"lang1", "English", "English"}, {"lang2", "Estonian", "Eesti"}, {"lang3", "Russian", "Русский"},
        {"lang4", "Finnish", "Suomi"}, {"lang5", "German", "Deutsch"}};

    static final String[][] LEVELS = {
        {"lvl1", "Basic"}, {"lvl2", "Conversational"}, {"lvl3", "Fluent"}, {"lvl4", "Native"}};

    static final String[][] REASONS = {
        {"rsn1", "The customer cannot be reached"}, {"rsn2", "I cannot reach the address in time"},
        {"rsn3", "My vehicle broke down"}, {"rsn4", "Personal emergency"}};

    static final String TERMS = "<h3>Terms and conditions</h3><p>Workers take jobs offered through the app, "
        + "arrive at the agreed time, record their working time and materials truthfully and are paid "
        + "the price the app shows for each completed job.</p>";

    static final String PRIVACY = "<h3>Privacy policy</h3><p>We keep your phone number, profile, documents "
        + "and location while you are online only to offer and run jobs, and share your name, photo and "
        + "position with the customer of an accepted job.</p>";

    private Catalog() {
    }

    /** Finds a row by its first column, or null. */
    static String[] find(String[][] table, String id) {
        for (String[] row : table) {
            if (row[0].equals(id)) return row;
        }
        return null;
    }

    /** Rows as JSON objects whose keys are given in column order. */
    static List<Map<String, Object>> list(String[][] table, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] row : table) {
            Map<String, Object> item = Main.map();
            for (int i = 0; i < keys.length; i++) {
                item.put(keys[i], row[i]);
            }
            out.add(item);
        }
        return out;
    }

    static Map<String, Object> service(String[] row, double rate, boolean selected) {
        return Main.map("_id", row[0], "serviceName", row[1], "serviceDescription", row[2],
            "serviceImage", Main.BASE + "images/" + row[0] + ".png", "serviceHourlyRate", rate, "isSelected", selected);
    }
}
