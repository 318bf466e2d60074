package nz.ac.renreren.cs.ig.core.services;

import java.util.concurrent.ExecutorService;

import nz.ac.renreren.cs.ig.core.game.AbstractGame;
import nz.ac.renreren.cs.ig.core.game.Bot;

/**
 * Everything the platform needs to build, verify and play the bots B of one game G.
 */
public interface Services<B extends Bot<P, M>, G extends AbstractGame<M, P>, M, P> {

    Builder<B> getBuilder(String language);

    String[] getLanguages();

    StaticASTVerifier getASTVerifier();

    StaticByteCodeVerifier getStaticVerifier();

    DynamicVerifier<B> getDynamicVerifier();

    Storage getStorage();

    Serializer<G> getSerializer();

    UIDGenerator getUIDGenerator();

    GameFactory<G, B, M, P> getGameFactory();

    TemplateFactory getTemplateFactory();

    ExecutorService getExecutorServiceForGames();

    /**
     * How long a game between two bots may take, in milliseconds.
     */
    long getBotAgainstBotGameTimeouts();
}
