package app.listener;

import app.model.Session;

/**
 * Receives a loaded team board (LoadBoardTask).
 */
public interface BoardListener {
    void onBoardLoaded(Session board);
}
