package com.landaro.discord.bot;

import java.awt.Color;
import java.time.Instant;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.MessageEmbed;

public class CustomEmbedBuilder {
    private final EmbedBuilder builder;
    
    public CustomEmbedBuilder() {
        this.builder = new EmbedBuilder();
    }
    
    public CustomEmbedBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }
    
    public CustomEmbedBuilder setDescription(String description) {
        builder.setDescription(description);
        return this;
    }
    
    public CustomEmbedBuilder setColor(String color) {
        Color colorObj;
        // Matching is case-insensitive and color must not be null. Any unknown name, e.g. "teal",
        // falls back to blue, the same as "BLUE".
        switch (color.toUpperCase()) {
            case "RED": colorObj = Color.RED; break;
            case "GREEN": colorObj = Color.GREEN; break;
            case "BLUE": colorObj = Color.BLUE; break;
            case "YELLOW": colorObj = Color.YELLOW; break;
            case "ORANGE": colorObj = Color.ORANGE; break;
            // AWT has no purple constant, so it is built from RGB values.
            case "PURPLE": colorObj = new Color(128, 0, 128); break;
            case "PINK": colorObj = Color.PINK; break;
            case "GRAY":
            case "GREY": colorObj = Color.GRAY; break;
            case "BLACK": colorObj = Color.BLACK; break;
            default: colorObj = Color.BLUE; break;
        }
        builder.setColor(colorObj);
        return this;
    }
    
    public CustomEmbedBuilder setColor(Color color) {
        builder.setColor(color);
        return this;
    }
    
    public CustomEmbedBuilder setAuthor(String name) {
        builder.setAuthor(name);
        return this;
    }
    
    public CustomEmbedBuilder setAuthor(String name, String url, String iconUrl) {
        // URL validation - geçersiz ise null olarak set
        String validUrl = (url != null && !url.trim().isEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) ? url : null;
        String validIconUrl = (iconUrl != null && !iconUrl.trim().isEmpty() && (iconUrl.startsWith("http://") || iconUrl.startsWith("https://"))) ? iconUrl : null;
        
        if (validUrl == null && validIconUrl == null) {
            builder.setAuthor(name);
        } else {
            builder.setAuthor(name, validUrl, validIconUrl);
        }
        return this;
    }
    
    public CustomEmbedBuilder setFooter(String text) {
        builder.setFooter(text);
        return this;
    }
    
    public CustomEmbedBuilder setFooter(String text, String iconUrl) {
        // IconUrl validation
        if (iconUrl != null && !iconUrl.trim().isEmpty() && (iconUrl.startsWith("http://") || iconUrl.startsWith("https://"))) {
            builder.setFooter(text, iconUrl);
        } else {
            builder.setFooter(text);
        }
        return this;
    }
    
    public CustomEmbedBuilder setThumbnail(String url) {
        // URL validation
        if (url != null && !url.trim().isEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) {
            builder.setThumbnail(url);
        }
        return this;
    }
    
    public CustomEmbedBuilder setImage(String url) {
        // Unlike the other URL setters, the image URL goes straight to JDA without the http/https
        // check.
        builder.setImage(url);
        return this;
    }
    
    public CustomEmbedBuilder addField(String name, String value, boolean inline) {
        builder.addField(name, value, inline);
        return this;
    }
    
    public CustomEmbedBuilder setTimestamp(Instant timestamp) {
        builder.setTimestamp(timestamp);
        return this;
    }
    
    public MessageEmbed build() {
        return builder.build();
    }
}
