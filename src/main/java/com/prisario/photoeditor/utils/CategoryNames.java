/*
 * Maps fixed English category names to localized display strings. getCategoryName picks a string
 * resource id for each known name and resolves it through the given Context, so the text follows
 * that Context's language. Any name without a case is returned as it came in.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;

import app.resid.StringIds;

public class CategoryNames {
    public static String getCategoryName(Context context, String name) {
        // id is assigned in every case before its break, which Java's definite-assignment check
        // needs, since the default case returns instead of assigning.
        int id;
        // Switching on a String compares with equals, so matching is exact and case-sensitive:
        // "cat", or "Tags " with a trailing space, falls to default. A null name throws
        // NullPointerException before any case is tried.
        switch (name) {
            case "Tags":
                id = StringIds.tags;
                break;
            case "Weather":
                id = StringIds.weather;
                break;
            case "Cartoon":
                id = StringIds.cartoon;
                break;
            case "Retro Dots":
                id = StringIds.retroDots;
                break;
            case "Shining":
                id = StringIds.shining;
                break;
            case "Paper":
                id = StringIds.paper;
                break;
            case "Texture":
                id = StringIds.texture;
                break;
            case "Metallic Feel":
                id = StringIds.metallicFeel;
                break;
            case "Graphics":
                id = StringIds.graphics;
                break;
            case "Cute Expression":
                id = StringIds.cuteExpression;
                break;
            // "Emoji #2" and "Emoji" are separate labels, so they resolve to separate resources.
            // There is no prefix matching.
            case "Emoji #2":
                id = StringIds.emoji2;
                break;
            case "Emoji":
                id = StringIds.emoji;
                break;
            case "Spring":
                id = StringIds.spring;
                break;
            case "Spring Prelude":
                id = StringIds.springPrelude;
                break;
            case "Sunny Doll":
                id = StringIds.sunnyDoll;
                break;
            case "Cute":
                id = StringIds.cute;
                break;
            case "Summer":
                id = StringIds.summer;
                break;
            case "Jewellery Box":
                id = StringIds.jewelleryBox;
                break;
            case "Festival":
                id = StringIds.festival;
                break;
            // The apostrophe here is a plain ASCII quote; an input that uses a typographic
            // apostrophe does not match and is returned untranslated.
            case "Children's Day":
                id = StringIds.childrensDay;
                break;
            case "Happy Day":
                id = StringIds.happyDay;
                break;
            case "Neon":
                id = StringIds.neon;
                break;
            case "Birthday":
                id = StringIds.birthday;
                break;
            case "True Love":
                id = StringIds.trueLove;
                break;
            case "Memphis":
                id = StringIds.memphis;
                break;
            case "Winter Holiday":
                id = StringIds.winterHoliday;
                break;
            case "Life":
                id = StringIds.life;
                break;
            case "Love":
                id = StringIds.love;
                break;
            case "Love Latter":
                id = StringIds.loveLatter;
                break;
            case "Animation":
                id = StringIds.animation;
                break;
            case "Family":
                id = StringIds.family;
                break;
            case "Cloth Pattern":
                id = StringIds.clothPattern;
                break;
            case "Holo":
                id = StringIds.holo;
                break;
            case "Colorful World":
                id = StringIds.colorfulWorld;
                break;
            case "Heart":
                id = StringIds.heart;
                break;
            case "Marble":
                id = StringIds.marble;
                break;
            case "Christmas":
                id = StringIds.christmas;
                break;
            case "Food":
                id = StringIds.food;
                break;
            case "Halloween":
                id = StringIds.halloween;
                break;
            case "Geometric Collage":
                id = StringIds.geometricCollage;
                break;
            case "Accessories":
                id = StringIds.accessories;
                break;
            case "Love Story":
                id = StringIds.loveStory;
                break;
            // "Valentine's Day" and "Happy Valentine's Day" are matched separately, each to its
            // own resource.
            case "Valentine's Day":
                id = StringIds.valentinesDay;
                break;
            case "Kitten":
                id = StringIds.kitten;
                break;
            case "Color Cartoon":
                id = StringIds.colorCartoon;
                break;
            // "Cat 2" falls through to "Cat", so both names display the same label.
            case "Cat 2":
            case "Cat":
                id = StringIds.cat;
                break;
            case "Travel":
                id = StringIds.travel;
                break;
            case "Fashion":
                id = StringIds.fashion;
                break;
            case "Animal":
                id = StringIds.animal;
                break;
            case "Fruit":
                id = StringIds.fruit;
                break;
            case "Celebration":
                id = StringIds.celebration;
                break;
            case "Comic Face":
                id = StringIds.comicFace;
                break;
            case "Mother's Day":
                id = StringIds.mothersDay;
                break;
            case "Love Diary":
                id = StringIds.loveDiary;
                break;
            case "Macaroon":
                id = StringIds.macaroon;
                break;
            case "Happy Valentine's Day":
                id = StringIds.happyValentinesDay;
                break;
            case "Animal Family":
                id = StringIds.animalFamily;
                break;
            case "Brazil":
                id = StringIds.brazil;
                break;
            case "India":
                id = StringIds.india;
                break;
            case "Japan":
                id = StringIds.japan;
                break;
            case "Fireworks Show":
                id = StringIds.fireworksShow;
                break;
            case "Mexico":
                id = StringIds.mexico;
                break;
            case "Other":
                id = StringIds.other;
                break;
            case "Baby":
                id = StringIds.baby;
                break;
            case "Story":
                id = StringIds.story;
                break;
            case "Line":
                id = StringIds.line;
                break;
            case "Recent":
                id = StringIds.recent;
                break;
            case "Frame":
                id = StringIds.frame;
                break;
            case "Confession":
                id = StringIds.confession;
                break;
            case "Mood":
                id = StringIds.mood;
                break;
            case "I Love U":
                id = StringIds.iLoveU;
                break;
            case "Delicious Food":
                id = StringIds.deliciousFood;
                break;
            case "Painting":
                id = StringIds.painting;
                break;
            case "Afternoon Tea":
                id = StringIds.afternoonTea;
                break;
            case "Panda":
                id = StringIds.panda;
                break;
            // Unknown names return before context is used, so this path works even without a
            // usable Context.
            default:
                return name;
        }
        // Every matched case ends here, so the localized lookup happens in exactly one place.
        return context.getString(id);
    }
}
