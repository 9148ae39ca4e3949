// Stands in for the clinic backend's video consultations endpoints.
package clinic;

class VideoRoutes {

	static void register() {}
}
