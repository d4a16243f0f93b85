/*
 * Reads the template list the template editor shows, taking the server copy first and the bundled
 * asset as the fallback. load parses JSON with Gson into this bean and its nested Type, Template
 * and Cell objects, and Gson fills their private fields by the JSON key names. A Template's type
 * ties it to a Type's page. Cells keep fractions, and Cell.toRect scales them to whatever canvas
 * size the caller draws at.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prisario.photoeditor.utils.SettingsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The templates of the template editor, as JSON: the types (one page each) and the templates,
 * each of one type. A template is a canvas of a size and background colour with cells, each a
 * rectangle in fractions of the canvas, that the photos fill in order. The data comes from the
 * server (kept in the settings as template_data_json), or, before any came, from the bundled
 * asset {@link #ASSET}.
 */
public class TemplateBean {

    /** The bundled templates. */
    public static final String ASSET = "template/template.json";

    /**
     * Initialised empty so that a bean built by the fallback constructor, or parsed from JSON that
     * lacks the key, answers empty lists rather than null. An explicit null in the JSON still
     * overwrites it, which load checks for.
     */
    private List<Type> types = new ArrayList<>();
    private List<Template> templates = new ArrayList<>();

    public List<Type> getTypes() {
        return types;
    }

    public List<Template> getTemplates() {
        return templates;
    }

    /**
     * The templates the server sent last, or the bundled ones when none came (the setting's
     * default "0") or they can't be read.
     */
    public static TemplateBean load(Context context) {
        String json = SettingsManager.getInstance().getTemplateDataJson();
        // A null or "0" setting skips straight to the asset without calling Gson.
        if (json != null && !"0".equals(json)) {
            try {
                TemplateBean bean = new Gson().fromJson(json, TemplateBean.class);
                // Malformed JSON goes to the catch, since JsonSyntaxException is a
                // JsonParseException. JSON that parses but gives types or templates as null is
                // also rejected, so callers can iterate both lists without null checks.
                if (bean != null && bean.types != null && bean.templates != null) {
                    return bean;
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        // try-with-resources closes the reader and the asset stream whether parsing succeeds or
        // throws.
        try (InputStream in = context.getAssets().open(ASSET);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, TemplateBean.class);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable asset gives an empty bean, so the editor shows no templates instead of
            // failing.
            return new TemplateBean();
        }
    }

    /** A page of templates. */
    public static class Type {
        private String type;
        private String name;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }

    public static class Template {
        private String type;
        private String name;
        private int width;
        private int height;
        /** #AARRGGBB or #RRGGBB. */
        private String background;
        private List<Cell> cells = new ArrayList<>();

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        /** The width of the saved picture, in pixels. */
        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getBackgroundColor() {
            // A missing background means white. A present one must be in a form Color.parseColor
            // accepts, or that call throws IllegalArgumentException.
            return background == null ? Color.WHITE : Color.parseColor(background);
        }

        public List<Cell> getCells() {
            return cells;
        }
    }

    /** A place for one photo, in fractions (0..1) of the canvas. */
    public static class Cell {
        private float left;
        private float top;
        private float right;
        private float bottom;

        /** The cell on a canvas of that size. */
        public RectF toRect(float width, float height) {
            // Each edge is its fraction times the canvas side: a cell of 0.5, 0, 1, 0.5 on a 1000
            // by 800 canvas gives the rect 500, 0, 1000, 400, the top-right quarter.
            return new RectF(left * width, top * height, right * width, bottom * height);
        }
    }
}
