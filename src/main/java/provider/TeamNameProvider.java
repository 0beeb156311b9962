package provider;

/**
 * Supplies team member names to the IM kit (ImLogRegistry).
 */
public interface TeamNameProvider {

    String getTeamMemberName(String teamId, String account);

    String getTeamMemberNameWithMe(String teamId, String account);
}
