package stubserver;

/** The Community part's endpoints (see StubServer.route). */
class CommunityApi {

	CommunityApi(StubServer s) {
	}
}
