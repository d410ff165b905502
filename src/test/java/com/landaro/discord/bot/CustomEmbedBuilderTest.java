/*
 * Builds one-field embeds with CustomEmbedBuilder and reads the result back from JDA's
 * MessageEmbed, checking that colour names are looked up without regard to case, with blue for
 * unknown names, and that only http and https URLs reach the embed.
 */
package com.landaro.discord.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;

import net.dv8tion.jda.api.entities.MessageEmbed;

import org.junit.jupiter.api.Test;

class CustomEmbedBuilderTest {

    private static Color colorOf(String name) {
        // A title is set because JDA refuses to build an empty embed.
        return new CustomEmbedBuilder().setTitle("t").setColor(name).build().getColor();
    }

    @Test
    void colourNamesIgnoreCaseAndUnknownOnesAreBlue() {
        assertEquals(Color.RED, colorOf("red"));
        assertEquals(new Color(128, 0, 128), colorOf("Purple"));
        // Both spellings, in any case, give grey.
        assertEquals(Color.GRAY, colorOf("GREY"));
        assertEquals(Color.GRAY, colorOf("gray"));
        // A name the builder does not know falls back to blue.
        assertEquals(Color.BLUE, colorOf("teal"));
    }

    @Test
    void onlyHttpUrlsAreKept() {
        // Each URL here is either not http(s), not a URL or blank, so each is dropped while the
        // author name stays.
        MessageEmbed embed = new CustomEmbedBuilder().setTitle("t")
                .setThumbnail("ftp://example.com/logo.png")
                .setAuthor("Server", "not a url", " ")
                .setFooter("Footer", "logo.png")
                .build();
        assertNull(embed.getThumbnail());
        assertEquals("Server", embed.getAuthor().getName());
        assertNull(embed.getAuthor().getUrl());
        assertNull(embed.getAuthor().getIconUrl());
        assertNull(embed.getFooter().getIconUrl());

        // Both http and https URLs are kept unchanged.
        embed = new CustomEmbedBuilder().setTitle("t")
                .setThumbnail("https://example.com/logo.png")
                .setAuthor("Server", null, "http://example.com/icon.png")
                .setFooter("Footer", "https://example.com/icon.png")
                .build();
        assertEquals("https://example.com/logo.png", embed.getThumbnail().getUrl());
        assertEquals("http://example.com/icon.png", embed.getAuthor().getIconUrl());
        assertEquals("https://example.com/icon.png", embed.getFooter().getIconUrl());
    }
}
