package stubserver;

/** The Course part's endpoints (see StubServer.route). */
class CourseApi {

	CourseApi(StubServer s) {
	}
}
