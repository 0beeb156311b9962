package friend;

/**
 * Friend data source of GroupFriendPresenter.
 */
public class FriendRepository {
}
