package sorting;

import java.util.Comparator;

import app.model.Chapter;

/**
 * Sorts work streams by ascending team id, which keeps each team's work streams together.
 */
public class WorkStreamComparator implements Comparator<Chapter> {

    @Override
    public int compare(Chapter lhs, Chapter rhs) {
        return Integer.compare(lhs.getTeamId(), rhs.getTeamId());
    }
}
