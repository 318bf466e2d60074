package nz.ac.renreren.cs.ig.core.services;

/**
 * The source a player starts a bot from, for a language and the bot's name.
 */
public interface TemplateFactory {

    String getTemplate(String language, String name);
}
