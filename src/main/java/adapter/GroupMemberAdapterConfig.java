package adapter;

/**
 * Display options handed to GroupMemberAdapter; the adapter uses its defaults.
 */
public class GroupMemberAdapterConfig {
}
