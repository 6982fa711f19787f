package com.app.youzhuang

import org.junit.Test

class SmokeTest : ScreenTest() {
    @Test
    fun community() {
        open("youzhuang://community/1", "bob")
        expect("alice") { text(R.id.tvName) }
        expect("Comments (3)") { text(R.id.tvTotalComment) }
        comment("Which shade?")
    }
    @Test
    fun article() {
        open("youzhuang://article/1", "alice")
        expect("Comments (3)") { text(R.id.tvTotalComment) }
        comment("Thanks for reading")
    }
}
