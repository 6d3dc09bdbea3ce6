package app.model;

import java.io.Serializable;

/**
 * A team in the stored team order.
 */
public class TeamEntry implements Serializable {
}
