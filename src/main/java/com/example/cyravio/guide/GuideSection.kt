/*
 * Lists the sections of the first-run guide and builds each section's pages of title and body
 * text. The text changes between TV remote and touch controls. shouldShow tests a section against
 * a set of completed sections that the caller passes in. pages gives the text to show for that
 * section.
 */
package com.example.cyravio.guide

enum class GuideSection {
    Home,
    Live,
    Movies,
    Series;

    /**
     * True only when this section is missing from the given set. An empty set shows every section.
     */
    fun shouldShow(completed: Set<GuideSection>): Boolean = this !in completed

    /**
     * Home returns six pages; Live, Movies and Series return two each.
     */
    fun pages(isTv: Boolean): List<GuidePage> =
        when (this) {
            // Only the first page depends on isTv, choosing between remote-key and touch
            // instructions. The other five pages are the same on both.
            Home -> listOf(
                GuidePage(
                    "Dobro došli u ONLINE TV",
                    if (isTv) {
                        "Krećite se strelicama na daljinskom, OK potvrđuje izbor, a Back se vraća na prethodni ekran."
                    } else {
                        "Dodirnite stavku da je otvorite. Dugme Nazad vraća na prethodni ekran."
                    },
                ),
                GuidePage("LIVE TV", "Otvara kategorije i kanale. Izaberite kanal da gledate uživo; dostupni programi i Catch-up prikazuju se uz kanal."),
                GuidePage("FILMOVI", "Birajte kategoriju, pretražite filmove, otvorite opis filma i pokrenite reprodukciju."),
                GuidePage("SERIJE", "Birajte kategoriju ili pretražite serije. Otvorite seriju, izaberite sezonu i epizodu, pa pustite epizodu."),
                GuidePage("Pretraga i Moja lista", "Pretraga pronalazi sadržaj. Moja lista prikazuje sačuvane favorite i nastavak gledanja."),
                GuidePage("Podešavanja i nalog", "U podešavanjima prilagodite aplikaciju. Na početnom ekranu vidite podatke o nalogu i možete se odjaviti."),
            )
            // Only the second page changes with isTv. On TV it describes pressing OK twice, first
            // for a small view and then for full screen.
            Live -> listOf(
                GuidePage("Kategorije kanala", "Izaberite kategoriju da suzite listu kanala. Pretraga nalazi kanal po nazivu, a omiljeni su na jednom mestu."),
                GuidePage("Gledanje i program", if (isTv) "Pritisnite OK na kanalu za mali prikaz, zatim ponovo OK za ceo ekran. Uz kanal možete videti EPG i, ako je dostupan, Catch-up. Back vraća na izabrani kanal." else "Dodirnite kanal da ga pustite. Uz kanal možete videti EPG i, ako je dostupan, Catch-up. Nazad vraća na listu."),
            )
            // Only the second page changes with isTv. On TV it explains arrow navigation between
            // the grid and the search row.
            Movies -> listOf(
                GuidePage("Kategorije filmova", "Izaberite kategoriju ili koristite pretragu da pronađete film."),
                GuidePage("Film i plejer", if (isTv) "Strelicom nadole pređite na film; nagore se vraćate na pretragu i dugme Nazad. OK otvara film, gde ga možete pustiti." else "Dodirnite poster za detalje filma, zatim dugme za puštanje. Nazad vraća na listu."),
            )
            // Only the second page changes with isTv, in the same way as Movies but describing
            // season and episode choice.
            Series -> listOf(
                GuidePage("Kategorije serija", "Izaberite kategoriju ili koristite pretragu da pronađete seriju."),
                GuidePage("Sezone i epizode", if (isTv) "Strelicom nadole pređite na seriju; nagore na pretragu i Nazad. OK otvara seriju; izaberite sezonu i epizodu koju želite da pustite." else "Dodirnite seriju, izaberite sezonu i epizodu, pa pustite epizodu. Nazad vraća na listu."),
            )
        }
}
